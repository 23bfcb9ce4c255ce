/*
 * Holds one started offer as Gson maps it from JSON keys, and adapts it to OfferConfig for the
 * offers list. Several OfferConfig answers are fixed rather than stored: the description is always
 * empty, the status is always 0, and the minutes-to-use array has one zero entry per whole day of
 * hours_to_keep. The install time comes from the package manager when the app is installed, and
 * otherwise from the stored install timestamp.
 */
package org.welnodex;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

class StartedOffer implements OfferConfig {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("packagename")
    private String packageName;

    /**
     * Sets the length of getMinutesToUse; values of 24 or less give one day.
     */
    @SerializedName("hours_to_keep")
    private long hoursToKeep;

    @SerializedName("minutes_to_use_values")
    private String minutesToUseValues;

    @SerializedName("usage_type")
    private UsageType usageType;

    @SerializedName("install_type")
    private SearchType installType;

    @SerializedName("click_timestamp")
    private long clickTimestamp;

    /**
     * Read as seconds: getInstallTimeSeconds returns it unchanged when the package is not
     * installed.
     */
    @SerializedName("install_timestamp")
    private long installTimestamp;

    @SerializedName("expiration_timestamp")
    private long expirationTimestamp;

    @SerializedName("date")
    private String date;

    @SerializedName("signature")
    private String signature;

    StartedOffer(String id, String title, String packageName, long hoursToKeep, String minutesToUseValues, UsageType usageType,
                 SearchType installType, long clickTimestamp, long installTimestamp, long expirationTimestamp, String date, String signature) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.hoursToKeep = hoursToKeep;
        this.minutesToUseValues = minutesToUseValues;
        this.usageType = usageType;
        this.installType = installType;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
        this.expirationTimestamp = expirationTimestamp;
        this.date = date;
        this.signature = signature;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Always empty, so AppOfferAdapter leaves the actions text blank for started offers.
     */
    @Override
    public String getDescription() {
        // This is being used to hold additional status text
        return "";
    }

    /**
     * Always 0, which AppOfferAdapter shows as pending and counts in hasPendingOffers.
     */
    @Override
    public int getStatus() {
        // This is being used to hold status state (pending, completed)
        return 0;
    }

    String getId() {
        return id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int[] getMinutesToUse() {
        // One entry per whole day to keep, at least one day
        final int daysToKeep = (int) TimeUnit.HOURS.toDays(hoursToKeep > 24 ? hoursToKeep : 24);
        return new int[daysToKeep];
    }

    @Override
    public UsageType getUsageType() {
        return usageType;
    }

    long getClickTimestamp() {
        return clickTimestamp;
    }

    long getInstallTimestamp() {
        return installTimestamp;
    }

    @Override
    public long getInstallTimeSeconds(Context ctx) {
        final PackageInfo pInfo = AppHelper.getPackageInfo(ctx, packageName);
        long fromTimestamp;
        if (pInfo != null) {
            // firstInstallTime is in milliseconds, so it is converted to seconds to match
            // installTimestamp.
            fromTimestamp = TimeUnit.MILLISECONDS.toSeconds(pInfo.firstInstallTime);
        } else {
            fromTimestamp = installTimestamp;
        }
        return fromTimestamp;
    }

    public String getDate() {
        return date;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Pipe-joined id, package, hours, click and install timestamps and date; title, types,
        // expiration and signature are left out.
        return id + "|" + packageName + "|" + hoursToKeep + "|" + clickTimestamp + "|" + installTimestamp + "|" + date;
    }
}
