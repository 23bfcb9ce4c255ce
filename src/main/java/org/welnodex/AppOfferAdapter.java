/*
 * RecyclerView adapter that shows offers as rows with a title, a colored status label, an optional
 * start button and an HTML usage-status line. onBindViewHolder maps each offer's status code to a
 * label and color. When the usage access state is 1, it also queries the remaining usage for the
 * offer's package and fills the offer's description template with the result. The adapter owns its
 * list: setOffers replaces the contents and redraws every row, and the has- methods scan it for
 * pending offers.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class AppOfferAdapter extends RecyclerView.Adapter<AppOfferAdapter.OfferViewHolder> {

    /**
     * Owned by the adapter: setOffers copies into it, so later changes to the caller's list are
     * not seen here.
     */
    private List<OfferConfig> offers = new ArrayList<>();


    @Override
    public AppOfferAdapter.OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rank_app_started_offer, parent, false);
        return new OfferViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        final OfferConfig offer = offers.get(position);
        holder.titleView.setText(offer.getTitle());
        int color = Color.GREEN;
        int statusStringRes = R.string.status_completed;
        // Status 0 is pending and 2 is canceled; any other
        // value keeps the green "completed" defaults set above.
        switch (offer.getStatus()) {
            case 0:
                color = Color.parseColor("#1abb9c");
                statusStringRes = R.string.status_pending;
                break;
            case 2:
                color = Color.parseColor("#e74c3c");
                statusStringRes = R.string.status_canceled;
                break;
        }
        holder.statusView.setText(statusStringRes);
        holder.statusView.setBackgroundColor(color);

        // Only offers with a usage requirement get a start button, which launches the offer's
        // package.
        if (offer.getUsageType() == UsageType.TOTAL || offer.getUsageType() == UsageType.DAILY) {
            // Every bind sets a new click listener, so a recycled holder never launches the
            // previous row's package.
            holder.setLaunchPackage(offer.getPackageName());
            holder.startButton.setVisibility(View.VISIBLE);
        } else {
            holder.startButton.setVisibility(View.GONE);
        }

        String usageTypeStatus = offer.getDescription(); // This is being used to hold usage type status
        if (!TextUtils.isEmpty(usageTypeStatus)) {
            final Context ctx = holder.actionsView.getContext();
            // Shown unchanged unless the usage access state is 1, since remaining time is only
            // computed in that state.
            String usageStatus = ctx.getString(R.string.welnodex_app_usage_required_in_offer_status);

            if (offer.getUsageType() == UsageType.TOTAL) {
                if (AppUsageHelper.getUsageAccessState(ctx) == 1) {
                    // getInstallTimeSeconds returns seconds, so it is converted to millis. The
                    // window runs from that start until now and is checked against the first
                    // getMinutesToUse entry.
                    long totalLeft = AppUsageHelper.getRemainingUsageMillis(ctx, offer.getPackageName(),
                            TimeUnit.SECONDS.toMillis(offer.getInstallTimeSeconds(ctx)),
                            System.currentTimeMillis(), offer.getMinutesToUse()[0]);
                    // Example: 90000 ms left becomes 90 seconds, formatted as 1 minutes 30
                    // seconds; zero or less shows the completed text instead.
                    usageStatus = totalLeft > 0 ?
                            DurationFormatter.formatDuration(ctx, TimeUnit.MILLISECONDS.toSeconds(totalLeft)) :
                            ctx.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                }
            } else if (offer.getUsageType() == UsageType.DAILY){
                if (AppUsageHelper.getUsageAccessState(ctx) == 1) {
                    // Day j covers install time plus j days up to plus j+1 days, each with its own
                    // minutesToUse[j] target; three entries give three day lines.
                    long from = TimeUnit.SECONDS.toMillis(offer.getInstallTimeSeconds(ctx));
                    int[] minutesToUse = offer.getMinutesToUse();
                    // Starts empty, and each day appends a line prefixed with <br/>, so the HTML
                    // rendering puts every day on its own line.
                    usageStatus = "";
                    for (int j = 0; j < minutesToUse.length; j++) {
                        long dayStart = from + TimeUnit.DAYS.toMillis(j);
                        long dayEnd = dayStart + TimeUnit.DAYS.toMillis(1);
                        long dayUsageLeft = AppUsageHelper.getRemainingUsageMillis(ctx, offer.getPackageName(),
                                dayStart, dayEnd, minutesToUse[j]);
                        final long currentTime = System.currentTimeMillis();
                        // A day that is already over shows only completed or uncompleted, not the
                        // time left.
                        if (currentTime > dayEnd) {
                            usageStatus += "<br/>" + ctx.getString(R.string.welnodex_app_usage_day_in_offer_status) + (j + 1) + ": ";
                            usageStatus += dayUsageLeft > 0 ?
                                    ctx.getString(R.string.welnodex_app_usage_uncompleted_in_offer_status) :
                                    ctx.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                        } else if (currentTime < dayStart && currentTime < dayEnd) {
                            // A day that has not started yet shows as pending.
                            usageStatus += "<br/>" + ctx.getString(R.string.welnodex_app_usage_day_in_offer_status) + (j + 1) + ": ";
                            usageStatus += ctx.getString(R.string.welnodex_app_usage_pending_in_offer_status);
                        } else {
                            // Otherwise the current time falls inside this day, which is marked as
                            // today and shows its formatted time left.
                            usageStatus += "<br/>" + ctx.getString(R.string.welnodex_app_usage_day_in_offer_status) + (j + 1) + "(" + ctx
                                    .getString(R.string.welnodex_app_usage_today_in_offer_status) + "): ";
                            usageStatus += dayUsageLeft > 0 ?
                                    DurationFormatter.formatDuration(ctx, TimeUnit.MILLISECONDS.toSeconds(dayUsageLeft)) :
                                    ctx.getString(R.string.welnodex_app_usage_completed_in_offer_status);
                        }
                    }
                }
            }

            // The description is a format template whose placeholder receives usageStatus;
            // Locale.US keeps formatting independent of the device locale.
            final String formattedStatus = String.format(Locale.US, usageTypeStatus, usageStatus);
            final Spanned spanned;
            // Before Android N only the one-argument fromHtml exists; legacy mode on newer
            // versions keeps the same paragraph handling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(formattedStatus);
            } else {
                spanned = Html.fromHtml(formattedStatus, Html.FROM_HTML_MODE_LEGACY);
            }
            holder.actionsView.setText(spanned);
        } else {
            // Cleared because a recycled holder would otherwise keep the previous row's text.
            holder.actionsView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    List<? extends OfferConfig> getOffers() {
        return offers;
    }

    void setOffers(List<? extends OfferConfig> newOffers) {
        // Clearing before adding keeps the same list object; notifyDataSetChanged rebinds every
        // row because no per-item change is computed.
        offers.clear();
        offers.addAll(newOffers);
        notifyDataSetChanged();
    }

    boolean hasOffers() {
        return !offers.isEmpty();
    }

    boolean hasPendingOffers() {
        boolean hasOffers = false;
        for (OfferConfig offer : offers) {
            // Status 0 counts as pending, matching the label in onBindViewHolder; the loop stops
            // at the first match.
            if (offer.getStatus() == 0) {
                hasOffers = true;
                break;
            }
        }
        return hasOffers;
    }

    boolean hasPendingUsageOffers() {
        boolean hasOffers = false;
        for (OfferConfig offer : offers) {
            // Pending with any usage type other than NO_USAGE.
            if ((offer.getStatus() == 0) && (offer.getUsageType() != UsageType.NO_USAGE)) {
                hasOffers = true;
                break;
            }
        }
        return hasOffers;
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView statusView;
        TextView actionsView;
        Button startButton;

        OfferViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_title);
            this.statusView = (TextView) itemView.findViewById(R.id.txt_status);
            this.actionsView = (TextView) itemView.findViewById(R.id.txt_actions);
            this.startButton = (Button) itemView.findViewById(R.id.btn_start_offer);
        }

        void setLaunchPackage(final String packageName) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null when the package is not installed or has no launch activity, and then a
                    // toast is shown instead.
                    Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        v.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(v.getContext(), "Cannot start offer", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
