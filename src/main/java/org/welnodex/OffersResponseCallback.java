/*
 * Handles the reply to the offers request and passes a result to the listener. On success it saves
 * the server's installed-app list and schedules a check for each app, updates the check interval
 * and the interstitial and country-detection settings, then filters out offers this device cannot
 * use before reporting them. Every failure, including an empty filtered list, reaches the listener
 * as the no_offers message with a null first argument. Context and listener are held weakly, and
 * if either is gone when the reply arrives nothing runs.
 */
package org.welnodex;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welnodex.model.ApiError;
import org.welnodex.model.OffersResponse;

class OffersResponseCallback extends ApiCallback<OffersResponse> {

    /**
     * Weak references keep a pending network call from holding the context or listener alive; a
     * collected one makes the reply drop silently.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<OnOffersLoadListener> listenerRef;

    OffersResponseCallback(Context context, OnOffersLoadListener listener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onSuccess(OffersResponse response) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();
        if (context == null || listener == null) {
            DebugLog.log("OffersResponseCallback", "Success: Context or listener null");
            return;
        }

        // The body carries its own success flag; false is treated as a failure even though the
        // call reached onSuccess.
        if (response.isSuccess()) {
            storeAndScheduleApps(context, response.getInstalledApps());
            updateCheckInterval(context, response.getPendingAppsCheckerIntervalInMinutes());
            DeviceInfo.saveInterstitialEnabled(context, response.isInterstitialEnabled());
            DeviceInfo.saveDetectCountryByIp(context, response.isDetectCountryByIp());
            // The settings above are saved before filtering, so they apply even when no offer
            // survives.
            List<PromoteApp> offers = filterOffers(context, response.getOffers());
            if (!offers.isEmpty()) {
                listener.onOffersLoaded(offers);
            } else {
                listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
            }
            // Marks the update after a successful reply whether or not any offer was left.
            DeviceInfo.markOffersUpdated(context);
        } else {
            listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
            DebugLog.log("OffersResponseCallback", "onResponse failed: " + response.getMessage());
        }
    }

    @Override
    protected void onError(ApiError response, int status) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();
        if (context == null || listener == null) {
            if (context == null) {
                DebugLog.log("OffersResponseCallback", "Failed: Context null");
            }
            if (listener == null) {
                DebugLog.log("OffersResponseCallback", "Failed: Listener null");
            }
            return;
        }
        listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
        DebugLog.log("OffersResponseCallback", "onFailure: " + response.getMessage());
    }

    private void storeAndScheduleApps(Context context, List<PendingApp> apps) {
        // A null list leaves stored data untouched, while an empty list overwrites it with [].
        if (apps != null) {
            OffersHistoryHolder.saveInstalledApps(context, apps);
            for (PendingApp app : apps) {
                PendingAppsCheckerService.scheduleAppCheck(context, app);
            }
        }
    }

    private void updateCheckInterval(Context context, long newPendingAppsInterval) {
        // Zero or negative values are ignored; the periodic check is rescheduled only on a real
        // change, e.g. stored 60 and new 30 saves 30 and reschedules, while new 60 does nothing.
        if (newPendingAppsInterval > 0) {
            long currentInterval = DeviceInfo.getPendingAppsInterval(context);
            if (newPendingAppsInterval != currentInterval) {
                DebugLog.log("OffersResponseCallback", "Changing pending apps interval from " + currentInterval + " to " + newPendingAppsInterval);
                DeviceInfo.setPendingAppsInterval(context, newPendingAppsInterval);
                PendingAppsCheckerService.schedulePeriodicCheck(context, true);
            }
        }
    }

    /**
     * Removes offers from the response list in place and returns that same list: already-installed
     * packages, usage offers without access state 1, and usage offers with no minutes-to-use
     * values.
     */
    private List<PromoteApp> filterOffers(Context context, List<PromoteApp> offers) {
        if (offers == null) {
            return new ArrayList<>();
        }
        Iterator<PromoteApp> iterator = offers.iterator();
        while (iterator.hasNext()) {
            PromoteApp app = iterator.next();
            if (AppHelper.isInstalled(context, app.getPackageName()) ||
                    shouldSkipUsage(context, app) ||
                    isUsageWithoutTarget(app)) {
                iterator.remove();
            }
        }
        return offers;
    }

    private boolean shouldSkipUsage(Context context, PromoteApp app) {
        return app.getUsageType() != UsageType.NO_USAGE && AppUsageHelper.getUsageAccessState(context) != 1;
    }

    private boolean isUsageWithoutTarget(PromoteApp app) {
        return app.getUsageType() != UsageType.NO_USAGE && TextUtils.isEmpty(app.getMinutesToUseValues());
    }
}
