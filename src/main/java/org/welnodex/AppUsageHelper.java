/*
 * Reads Android usage statistics to measure how long a package was in the foreground within a time
 * window. The callers use these measurements to judge usage quotas, either as time still to use or
 * as a count of days on which a quota was met. getUsageAccessState gates the other calls, because
 * the stats query only works on API 22+ with usage access granted. The dialog and settings helpers
 * let the user grant that access.
 */
package org.welnodex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

class AppUsageHelper {

    /**
     * Returns 1 when usage access is granted, 2 when denied, and 3 below API 22, where the check
     * is not made. Callers compare against these literal codes.
     */
    static int getUsageAccessState(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int uid = android.os.Process.myUid();
            String pkg = context.getPackageName();
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkg);
            if (mode == AppOpsManager.MODE_ALLOWED)
                return 1; // allowed
            return 2; // not allowed
        } else {
            return 3; // not available
        }
    }

    @TargetApi(22)
    private static long getUsageMillis(Context context, String packageName, long startTime, long endTime) {

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Events for every package come back in time order. They are filtered to the target
        // package and to the closed window [startTime, endTime].
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(startTime, endTime);
        List<UsageEvents.Event> events = new ArrayList<>();

        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);

            if (packageName.equals(event.getPackageName())) {
                if (event.getTimeStamp() >= startTime && event.getTimeStamp() <= endTime)
                    events.add(event);
            }
        }

        long millis = calculateUsageMillis(events);
        DebugLog.log("AppUsageHelper", packageName + " used [" + startTime + "-" + endTime + "] for " + millis + " millis");
        return millis;
    }

    @TargetApi(22)
    private static long calculateUsageMillis(List<UsageEvents.Event> events) {

        long usageMillis = 0;
        // A value of 0 means no foreground session is open. It is reset after each session is
        // closed.
        long startTime = 0;

        for (int i = 0; i < events.size(); i++) {

            UsageEvents.Event event = events.get(i);

            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {

                startTime = event.getTimeStamp();

            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {

                // A background event with no open foreground is skipped. Example: FG at 1000, BG
                // at 4000, BG at 5000 gives 3000. A final FG with no later BG adds nothing.
                if (startTime != 0) {

                    long endTime = event.getTimeStamp();
                    usageMillis += endTime - startTime;

                    startTime = 0;
                }
            }
        }

        return usageMillis;
    }

    @TargetApi(22)
    static long getRemainingUsageMillis(Context context, String packageName, long startTime, long endTime, long minutesToUse){
        long usageMillis = getUsageMillis(context, packageName, startTime, endTime);
        long remainingMillis = TimeUnit.MINUTES.toMillis(minutesToUse) - usageMillis;

        // Clamped at 0, so overuse never yields a negative remainder.
        return remainingMillis <= 0 ? 0 : remainingMillis;
    }

    @TargetApi(22)
    static int countSatisfiedDays(Context context, String packageName, long startTime, int[] minutesToUse) {

        DebugLog.log("AppUsageHelper", "Checking days count for packagename: " + packageName);
        int daysUsed = 0;
        for (int i = 0; i < minutesToUse.length; i++) {

            // Day i covers [startTime + i days, startTime + (i+1) days), measured from startTime
            // rather than calendar midnight.
            long startMillis = startTime + TimeUnit.DAYS.toMillis(i);
            long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);
            long millisUsed = getUsageMillis(context, packageName, startMillis, endMillis);
            long millisToUse = TimeUnit.MINUTES.toMillis(minutesToUse[i]);

            DebugLog.log("AppUsageHelper", "Checking period [" + new Date(startMillis) + "] - [" + new Date(endMillis) + "] and found " + millisUsed + " / " + millisToUse);

            long currentTime = System.currentTimeMillis();
            // A day counts only once its window has fully ended. Example: a start 2.5 days ago
            // with three quotas can count at most days 0 and 1.
            if (millisUsed >= millisToUse && currentTime >= endMillis) {
                daysUsed++;
            }
        }

        return daysUsed;
    }

    /**
     * The positive button opens the system usage-access screen, whose result comes back to the
     * activity under requestCode. Skip calls the optional callback.
     */
    static void showUsageAccessDialog(final Activity activity, final int requestCode, String message, final SkipCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.welnodex_app_usage_dialog_button_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUsageSettings(activity, requestCode);
            }
        });
        builder.setNegativeButton(R.string.welnodex_app_usage_dialog_button_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onSkip();
            }
        });
        builder.create().show();
    }

    private static void openUsageSettings(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent();
            // Targets the Settings activity by explicit component name. If the launch throws, a
            // toast is shown instead.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
            intent.setComponent(cn);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.welnodex_app_usage_failed_open_settings_message, Toast.LENGTH_LONG).show();
        }
    }
}
