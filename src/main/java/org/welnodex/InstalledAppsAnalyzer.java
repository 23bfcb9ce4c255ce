/*
 * Decides which pending offers need a server check. Apps are picked by their install state, the
 * configured keep duration and usage type, and expiry. Each status-0 app is checked against its
 * package on the device. An app missing from the device is set to 2. Otherwise one of four checks
 * runs, chosen by hasKeepDuration and UsageType, and may set status 1 and days used. The returned
 * list holds every app whose status or progress changed or whose expiry has passed.
 */
package org.welnodex;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class InstalledAppsAnalyzer {

    static List<PendingApp> analyze(Context context, List<PendingApp> installedApps) {

        List<PendingApp> appsToCheck = new ArrayList<>();

        for (PendingApp app : installedApps) {

            // Only status 0 is evaluated; all other statuses are left untouched.
            if (app.getStatus() != 0)
                continue;

            DebugLog.log("InstalledAppsAnalyzer", "Processing pending app: " + app);

            PackageInfo packageInfo = AppHelper.getPackageInfo(context, app.getPackageName());
            // An app that isn't installed is reported with status 2 at once, skipping the usage
            // and expiry checks.
            if (packageInfo == null) {
                DebugLog.log("InstalledAppsAnalyzer", "Setting pending app as invalid");
                app.setStatus(2);
                appsToCheck.add(app);
                continue;
            }

            boolean addApp = false;
            UsageType usageType = app.getUsageType();

            // Only four combinations are handled. Others, such as no keep duration with NO_USAGE
            // or DAILY, just log, and can only be added through expiry.
            if (app.hasKeepDuration() && usageType == UsageType.NO_USAGE) {
                DebugLog.log("InstalledAppsAnalyzer", "Requires only to be kept installed");
                addApp = checkInstalledDuration(context, packageInfo, app);
            } else if (!app.hasKeepDuration() && usageType == UsageType.TOTAL) {
                DebugLog.log("InstalledAppsAnalyzer", "Requires only to be used");
                addApp = checkUsageOnly(context, packageInfo, app);
            } else if (app.hasKeepDuration() && usageType == UsageType.TOTAL) {
                DebugLog.log("InstalledAppsAnalyzer", "Requires to be kept installed and used");
                addApp = checkInstalledAndUsed(context, packageInfo, app);
            } else if (app.hasKeepDuration() && usageType == UsageType.DAILY) {
                DebugLog.log("InstalledAppsAnalyzer", "Requires to be kept installed and used daily");
                addApp = checkDailyUsage(context, packageInfo, app);
            } else {
                DebugLog.log("InstalledAppsAnalyzer", "Don't know how to process this one...");
            }

            // The expiration timestamp is in seconds, so the current time is converted before
            // comparing. 0 disables this check.
            if (app.getExpirationTimestamp() > 0) {
                long currentTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                if (currentTimestamp >= app.getExpirationTimestamp()) {
                    DebugLog.log("InstalledAppsAnalyzer", "Marking pending app to be checked as it has expired");
                    addApp = true;
                }
            }

            if (addApp) {
                DebugLog.log("InstalledAppsAnalyzer", "Adding pending app to check list");
                appsToCheck.add(app);
            }
        }

        return appsToCheck;
    }

    private static boolean checkInstalledDuration(Context context, PackageInfo packageInfo, PendingApp app) {
        // Example: install at T with 48 hours to keep gives a positive result until T+48h, then
        // completion at status 1.
        long millisToKeep = packageInfo.firstInstallTime + TimeUnit.HOURS.toMillis(app.getHoursToKeep()) - System.currentTimeMillis();
        if (millisToKeep <= 0) {
            app.setStatus(1);
            return true;
        } else {
            DebugLog.log("InstalledAppsAnalyzer", "Requires millis to be kept installed: " + millisToKeep);
            return false;
        }
    }

    private static boolean checkUsageOnly(Context context, PackageInfo packageInfo, PendingApp app) {
        // Without usage access this returns false and leaves the status unchanged, so the app is
        // evaluated again on a later run.
        if (AppUsageHelper.getUsageAccessState(context) != 1) { // 1 means allowed
            DebugLog.log("InstalledAppsAnalyzer", "Is not allowed to check app usage. Skipping...");
        } else {
            int[] minutesToUse = app.getMinutesToUse();
            if (minutesToUse.length > 0) {
                // Only the first quota value is used, measured over all time from first install to
                // now.
                long millisToUse = AppUsageHelper.getRemainingUsageMillis(context, packageInfo.packageName, packageInfo.firstInstallTime, System.currentTimeMillis(), minutesToUse[0]);
                if (millisToUse <= 0) {
                    app.setDaysUsed(1);
                    app.setStatus(1);
                    return true;
                } else
                    DebugLog.log("InstalledAppsAnalyzer", "Requires millis to be used: " + millisToUse);
            } else {
                DebugLog.log("InstalledAppsAnalyzer", "Undefined minutes to use value");
            }
        }

        return false;
    }

    private static boolean checkInstalledAndUsed(Context context, PackageInfo packageInfo, PendingApp app) {
        if (AppUsageHelper.getUsageAccessState(context) != 1) { // 1 means allowed
            DebugLog.log("InstalledAppsAnalyzer", "Is not allowed to check app usage. Skipping...");
        } else {
            long millisToKeep = packageInfo.firstInstallTime + TimeUnit.HOURS.toMillis(app.getHoursToKeep()) - System.currentTimeMillis();
            int[] minutesToUse = app.getMinutesToUse();
            if (minutesToUse.length > 0) {
                long millisToUse = AppUsageHelper.getRemainingUsageMillis(context, packageInfo.packageName, packageInfo.firstInstallTime, System.currentTimeMillis(), minutesToUse[0]);
                // Both the keep time and the usage quota must be met before status 1 is set. The
                // log names the keep time first when both are pending.
                if (millisToKeep <= 0 && millisToUse <= 0) {
                    app.setDaysUsed(1);
                    app.setStatus(1);
                    return true;
                } else {
                    if (millisToKeep > 0)
                        DebugLog.log("InstalledAppsAnalyzer", "Requires millis to be kept installed: " + millisToKeep);
                    else
                        DebugLog.log("InstalledAppsAnalyzer", "Requires millis to be used: " + millisToUse);
                }
            } else {
                DebugLog.log("InstalledAppsAnalyzer", "Undefined minutes to use value");
            }
        }

        return false;
    }

    private static boolean checkDailyUsage(Context context, PackageInfo packageInfo, PendingApp app) {
        if (AppUsageHelper.getUsageAccessState(context) != 1) { // 1 means allowed
            DebugLog.log("InstalledAppsAnalyzer", "Is not allowed to check app usage. Skipping...");
        } else {
            int[] minutesToUse = app.getMinutesToUse();
            int daysToBeKept = minutesToUse.length;
            DebugLog.log("InstalledAppsAnalyzer", "Days to be kept and used: " + daysToBeKept);
            // Day windows start at first install, one per entry in minutesToUse.
            int daysUsed = AppUsageHelper.countSatisfiedDays(context, packageInfo.packageName, packageInfo.firstInstallTime, minutesToUse);
            int previousDaysUsed = app.getDaysUsed();
            // daysUsed only ever increases and is capped at the number of days, so a smaller
            // recount never lowers stored progress.
            if (daysUsed > 0 && daysUsed > previousDaysUsed) {
                DebugLog.log("InstalledAppsAnalyzer", "Setting new days used value " + daysUsed + " instead of old value " + previousDaysUsed);
                app.setDaysUsed(daysUsed > daysToBeKept ? daysToBeKept : daysUsed);
            }

            DebugLog.log("InstalledAppsAnalyzer", "Days with usage satisfied " + daysUsed + " / " + daysToBeKept);
            // Completion requires the stored count to equal the day count exactly. Otherwise true
            // means progress grew since the last run and should be reported.
            if (app.getDaysUsed() == daysToBeKept){
                app.setStatus(1);
                return true;
            } else {
                return app.getDaysUsed() > previousDaysUsed;
            }
        }

        return false;
    }
}
