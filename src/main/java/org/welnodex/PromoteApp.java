/*
 * Holds one promoted app offer as parsed by Gson from the server fields named in the annotations,
 * and can be passed between components as a Parcelable. Opening the offer launches it through
 * AppHelper, stamps the open time in seconds, and starts AppTrackingService with the caller's
 * response PendingIntent. The dialog variant first shows the icon and instructions, adding a
 * styled note for keyword-copy installs, and after the user proceeds it also copies the keyword to
 * the clipboard.
 */
package org.welnodex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

public class PromoteApp implements Parcelable {

  @SerializedName("id") private String id;
  @SerializedName("title") private String title;
  @SerializedName("description") private String description;
  @SerializedName("instructions") private String instructions;
  @SerializedName("packagename") private String packageName;
  @SerializedName("icon") private String icon;
  @SerializedName("hours_to_keep") private long hoursToKeep;
  /**
   * Kept as the raw string from the server; other code interprets it.
   */
  @SerializedName("minutes_to_use_values") private String minutesToUseValues;
  @SerializedName("usage_type") private UsageType usageType;
  @SerializedName("install_type") private SearchType installType;
  @SerializedName("keyword") private String keyword;
  @SerializedName("points") private int points;
  @SerializedName("currency") private String currency;
  @SerializedName("flags") private String flags;
  @SerializedName("url") private String url;
  @SerializedName("expiration_timestamp") private long expirationTimestamp;

  /**
   * openedAt and checkedAt have no serialized names, are set only on the device, and are still
   * carried through the parcel.
   */
  private long openedAt; // in seconds
  private long checkedAt; // in seconds

  /**
   * Returns false without stamping or tracking if AppHelper could not launch the offer.
   */
  public boolean open(Context context, int marketRequestCode, PendingIntent responsePendingIntent) {
    boolean opened = AppHelper.launchOffer(context, this, marketRequestCode);
    if (opened) {
      // The open time is stamped before tracking starts, so the object handed to
      // AppTrackingService already carries it.
      markOpened();
      AppTrackingService.startTracking(context, this, responsePendingIntent);
    }

    return opened;
  }

  /**
   * The dialog has only a proceed button, so dismissing it launches nothing; the icon loads
   * through Picasso while the dialog is shown.
   */
  public void openWithDialog(final Activity activity, final int marketRequestCode, final PendingIntent responsePendingIntent) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    View layout = activity.getLayoutInflater().inflate(R.layout.dialog_welnodex_offer, null);

    ImageView icon = (ImageView) layout.findViewById(R.id.icon);
    PicassoHolder.getInstance(activity.getApplicationContext())
        .load(getIcon())
        .into(icon);
    TextView instructionsView = (TextView) layout.findViewById(R.id.txt_instructions);
    instructionsView.setText(getInstructions());

    if (installType == SearchType.COPY_KEYWORD) {
      // For keyword installs, a colored, italic note is appended after a blank line, covering the
      // whole note from index 0 to its length.
      instructionsView.append("\n\n"); // spacing
      String keywordNotice = activity.getString(R.string.welnodex_keyword_copy_note);
      SpannableString styledText = new SpannableString(keywordNotice);

      int color = ResourcesCompat.getColor(activity.getResources(), R.color.welnodex_pink, null);
      styledText.setSpan(new ForegroundColorSpan(color), 0, styledText.length(), 0); // set color
      styledText.setSpan(new StyleSpan(Typeface.ITALIC), 0, styledText.length(), 0); // set style

      instructionsView.append(styledText);
    }

    builder.setTitle(getTitle());
    builder.setView(layout);
    builder.setPositiveButton(R.string.offer_proceed, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        openFromDialog(activity, marketRequestCode, responsePendingIntent);
      }
    });
    builder.create().show();
  }

  /**
   * Repeats the steps of open, and for keyword installs also copies the keyword and shows a long
   * toast naming it. These extra steps run only after a successful launch.
   */
  private void openFromDialog(Activity activity, int marketRequestCode, PendingIntent responsePendingIntent) {
    if (AppHelper.launchOffer(activity, this, marketRequestCode)) {
      markOpened();
      AppTrackingService.startTracking(activity, this, responsePendingIntent);

      if (installType == SearchType.COPY_KEYWORD) {
        AppHelper.copyToClipboard(activity.getApplicationContext(), keyword);

        String message = activity.getString(R.string.welnodex_keyword_copied_message, keyword);
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in a fixed order that the Parcel constructor reads back in the same order;
   * adding a field means changing both at the same position.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeString(this.instructions);
    dest.writeString(this.packageName);
    dest.writeString(this.icon);
    dest.writeLong(this.hoursToKeep);
    dest.writeString(this.minutesToUseValues);
    // Enums are written as their ordinal, with -1 for null, and read back with values(), so the
    // constant order of UsageType and SearchType must match on both sides.
    dest.writeInt(this.usageType == null ? -1 : this.usageType.ordinal());
    dest.writeInt(this.installType == null ? -1 : this.installType.ordinal());
    dest.writeString(this.keyword);
    dest.writeInt(this.points);
    dest.writeString(this.currency);
    dest.writeString(this.flags);
    dest.writeString(this.url);
    dest.writeLong(this.expirationTimestamp);
    dest.writeLong(this.openedAt);
    dest.writeLong(this.checkedAt);
  }

  protected PromoteApp(Parcel in) {
    this.id = in.readString();
    this.title = in.readString();
    this.description = in.readString();
    this.instructions = in.readString();
    this.packageName = in.readString();
    this.icon = in.readString();
    this.hoursToKeep = in.readLong();
    this.minutesToUseValues = in.readString();
    int tmpUsageType = in.readInt();
    this.usageType = tmpUsageType == -1 ? null : UsageType.values()[tmpUsageType];
    int tmpInstallType = in.readInt();
    this.installType = tmpInstallType == -1 ? null : SearchType.values()[tmpInstallType];
    this.keyword = in.readString();
    this.points = in.readInt();
    this.currency = in.readString();
    this.flags = in.readString();
    this.url = in.readString();
    this.expirationTimestamp = in.readLong();
    this.openedAt = in.readLong();
    this.checkedAt = in.readLong();
  }

  public static final Parcelable.Creator<PromoteApp> CREATOR = new Parcelable.Creator<PromoteApp>() {
    @Override
    public PromoteApp createFromParcel(Parcel source) {
      return new PromoteApp(source);
    }

    @Override
    public PromoteApp[] newArray(int size) {
      return new PromoteApp[size];
    }
  };

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getInstructions() {
    return instructions;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getIcon() {
    return icon;
  }

  long getHoursToKeep() {
    return hoursToKeep;
  }

  String getMinutesToUseValues() {
    return minutesToUseValues;
  }

  public UsageType getUsageType() {
    return usageType;
  }

  public SearchType getInstallType() {
    return installType;
  }

  public String getKeyword() {
    return keyword;
  }

  public int getPoints() {
    return points;
  }

  public String getCurrency() {
    return currency;
  }

  public String getFlags() {
    return flags;
  }

  public String getUrl() {
    return url;
  }

  public long getExpirationTimestamp() {
    return expirationTimestamp;
  }

  private void markOpened() {
    // The stamp is whole seconds since the epoch, matching the comments on the fields.
    this.openedAt = currentTimeSeconds();
  }

  long getOpenedAt() {
    return openedAt;
  }

  void markChecked() {
    this.checkedAt = currentTimeSeconds();
  }

  long getCheckedAt() {
    return checkedAt;
  }

  private long currentTimeSeconds() {
    // Integer division truncates, so 1,699 ms becomes 1 s.
    return System.currentTimeMillis() / 1000;
  }
}
