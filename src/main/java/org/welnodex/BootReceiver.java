/*
 * Restores scheduled work after a reboot: a check for each stored pending app, the
 * install-submission job and the daily notifier.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("BootReceiver", "BOOT_COMPLETED");

        // reschedule apps check
        List<PendingApp> apps = OffersHistoryHolder.getInstalledApps(context);
        // Uses the two-argument scheduleAppCheck, unlike AppRemovedReceiver, which passes true
        // after resetting the app's times.
        for (PendingApp app: apps) {
            PendingAppsCheckerService.scheduleAppCheck(context, app);
        }

        // reschedule api push jobs
        SubmitAppInstalledService.scheduleSubmit(context, false);

        // reschedule notifier service
        PendingAppsNotifierService.scheduleDailyCheck(context);
    }
}
