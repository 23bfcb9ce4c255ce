/*
 * Reacts to a package being uninstalled, but not replaced by an update. It finds stored pending
 * apps with that package and status 0, resets their times and schedules a new check for each
 * through PendingAppsCheckerService. The work runs on a new thread while goAsync holds the
 * broadcast open, and a static lock stops two broadcasts from walking the stored list at once.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

public class AppRemovedReceiver extends BroadcastReceiver {

    /**
     * Static so that it is shared by every receiver instance, since Android creates a new receiver
     * object for each broadcast.
     */
    private static final Object receiverLock = new Object();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // An uninstall that is part of an update carries EXTRA_REPLACING as true and is ignored,
        // and so is any broadcast below API 11, where goAsync does not exist.
        final boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (!isReplacing && android.os.Build.VERSION.SDK_INT >= 11) {
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();

            final PendingResult pendingResult = goAsync();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiverLock) {
                        try {
                            List<PendingApp> pendingApps = OffersHistoryHolder.getInstalledApps(context);
                            for (PendingApp pendingApp : pendingApps) {
                                if (pendingApp.getPackageName().equals(packageName) && pendingApp.getStatus() == 0) {
                                    DebugLog.log("AppRemovedReceiver", "Package removed for pending app: " + packageName);

                                    pendingApp.resetTimes();
                                    PendingAppsCheckerService.scheduleAppCheck(context, pendingApp, true);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logError("AppRemovedReceiver", e);
                        } finally {
                            // Finishing in finally releases the broadcast even when the lookup
                            // throws.
                            pendingResult.finish();
                        }
                    }
                }
            }).start();
        }
    }
}
