/*
 * Turns notification taps into a back stack of activities. The two factory methods build Intents
 * for this receiver, tagged with a type and, for offers, a package name. onReceive starts the host
 * app's launch activity in a fresh task, then the offer wall configured from values kept in
 * DeviceInfo. For the status type it adds OffersStatusActivity on top.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

public class NotificationContentReceiver extends BroadcastReceiver {

    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_OFFER = "extra_offer";

    private static final int TYPE_OPEN_OFFER = 1;
    private static final int TYPE_OPEN_OFFERS_STATUS_THEN_OFFERS_LIST = 2;

    /**
     * packageName may be null, and then the offer wall opens without singling out any offer.
     */
    static Intent createOfferIntent(Context context, @Nullable String packageName) {
        Intent intent = new Intent(context, NotificationContentReceiver.class);
        intent.putExtra(EXTRA_TYPE, TYPE_OPEN_OFFER);
        intent.putExtra(EXTRA_OFFER, packageName);
        return intent;
    }

    static Intent createOffersStatusIntent(Context context) {
        Intent intent = new Intent(context, NotificationContentReceiver.class);
        intent.putExtra(EXTRA_TYPE, TYPE_OPEN_OFFERS_STATUS_THEN_OFFERS_LIST);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any failure here, including a host app with no launch activity, is logged and the
            // tap does nothing.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // CLEAR_TASK together with NEW_TASK wipes the app's existing task, so the stack starts
            // from the launch activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // OffersActivity reads the package name given here and opens that offer once its list
            // loads.
            Intent welnoDexIntent = WelnoDex.getOffersIntent(context,
                    new WelnoDex.Params.Builder(DeviceInfo.getUserId(context))
                            .setCustomParam(DeviceInfo.getCustomParam(context))
                            .setOpenOfferPackageName(intent.getStringExtra(EXTRA_OFFER))
                            .setOfferWallTitle(DeviceInfo.getOfferWallTitle(context))
                            .setAdmobInterstitialId(DeviceInfo.getAdmobInterstitialId(context))
                            .build()
            );

            // A missing or unknown type falls through to the plain offer-wall stack.
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == TYPE_OPEN_OFFERS_STATUS_THEN_OFFERS_LIST) {
                // startActivities shows the last Intent, and Back walks down to the offer wall and
                // then to the launch activity.
                context.startActivities(new Intent[] {
                        launchIntent,
                        welnoDexIntent,
                        new Intent(context, OffersStatusActivity.class)
                });
            } else {
                context.startActivities(new Intent[] {
                        launchIntent,
                        welnoDexIntent
                });
            }
        } catch (Exception e) {
            DebugLog.logError("NotificationContentReceiver", e);
        }
    }
}
