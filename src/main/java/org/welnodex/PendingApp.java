/*
 * Gson model for one offer: the target package, how long it must be kept and used, its status and
 * progress. It also derives the per-day usage quotas and the delays and times at which the
 * analyzer should check it again. The quotas are parsed from a comma-separated string, and times
 * combine the stored install timestamp with live usage stats.
 */
package org.welnodex;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

/**
 * Gson-mapped offer. installTimestamp and expirationTimestamp are in seconds.
 */
public class PendingApp implements OfferConfig {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private int status;

    @SerializedName("minutes_to_use_values")
    private String minutesToUseValues;

    @SerializedName("packagename")
    private String packageName;

    @SerializedName("hours_to_keep")
    private long hoursToKeep;

    @SerializedName("install_timestamp")
    private long installTimestamp;

    @SerializedName("expiration_timestamp")
    private long expirationTimestamp;

    @SerializedName("days_used")
    private int daysUsed;

    @SerializedName("usage_type")
    private UsageType usageType;

    public String getId() {
        return id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public long getHoursToKeep() {
        return hoursToKeep;
    }

    @Override
    public int[] getMinutesToUse() {

        long hours = hoursToKeep > 24 ? hoursToKeep : 24;
        // The day count is max(hoursToKeep, 24) hours in whole days. Example: 72 hours with values
        // "30,10" gives [30, 10, 30], since missing days reuse the first value. 36 hours gives 1
        // day.
        int[] minutesToUse = new int[(int) TimeUnit.HOURS.toDays(hours)];
        String[] splittedValues = minutesToUseValues.split(",");

        if (splittedValues.length == 0) {
            minutesToUse = new int[0];
        } else {
            int firstValue = Integer.parseInt(splittedValues[0]);
            for (int i = 0; i < minutesToUse.length; i++) {
                if (i < splittedValues.length) {
                    minutesToUse[i] = Integer.parseInt(splittedValues[i]);
                } else {
                    minutesToUse[i] = firstValue;
                }
            }
        }

        return minutesToUse;
    }

    @Override
    public UsageType getUsageType() {
        return usageType;
    }

    public int getDaysUsed() {
        return daysUsed;
    }

    void setDaysUsed(int daysUsed) {
        this.daysUsed = daysUsed;
    }

    @Override
    public long getInstallTimeSeconds(Context context) {
        // The package's first install time when the package is installed, otherwise the stored
        // installTimestamp.
        long installSeconds = installTimestamp;
        PackageInfo packageInfo = AppHelper.getPackageInfo(context, packageName);
        if (packageInfo != null) {
            installSeconds = TimeUnit.MILLISECONDS.toSeconds(packageInfo.firstInstallTime);
        }
        return installSeconds;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    long getCheckTimeMillis(Context context) {

        // Starts at now plus the usage delay and is raised to the keep-until time, then capped at
        // expiration. Since 0 is also capped, expirationTimestamp 0 makes the result 0.
        long checkMillis = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(getUsageDelaySeconds(context));
        long keepUntilMillis = getKeepUntilMillis();

        if (checkMillis <= keepUntilMillis)
            checkMillis = keepUntilMillis;

        long expirationMillis = TimeUnit.SECONDS.toMillis(expirationTimestamp);
        if (expirationMillis <= checkMillis)
            checkMillis = expirationMillis;

        return checkMillis;
    }

    long getDelaySeconds(Context context) {

        // The keep period is waited out first. Only after it has ended does the usage estimate
        // decide the delay.
        long delaySeconds = getSecondsUntilKeepEnd();
        if (delaySeconds <= 0)
            delaySeconds = getUsageDelaySeconds(context);

        return delaySeconds;
    }

    private long getKeepUntilMillis(){

        // installTimestamp and the keep hours are summed in seconds, then converted to epoch
        // millis.
        return TimeUnit.SECONDS.toMillis(installTimestamp + TimeUnit.HOURS.toSeconds(hoursToKeep));
    }

    private long getUsageDelaySeconds(Context context){

        long estimatedSeconds = 0;

        if (AppUsageHelper.getUsageAccessState(context) == 1) {

            int[] minutesToUse = getMinutesToUse();
            // The last quota value is used here, while the analyzer's total checks use the first.
            long quotaMinutes = minutesToUse.length > 0 ? minutesToUse[minutesToUse.length - 1] : 0;
            long installMillis = TimeUnit.SECONDS.toMillis(installTimestamp);

            // Usage is measured from the stored installTimestamp, not from the package's
            // firstInstallTime.
            long remainingMillis = AppUsageHelper.getRemainingUsageMillis(context, packageName, installMillis, System.currentTimeMillis(), quotaMinutes);
            if (remainingMillis > 0) {
                // One extra minute on top of the remaining usage time
                estimatedSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) + 60;
            } else {
                // With the quota already met, this waits until install time plus the quota
                // minutes, or returns 0 if that moment has passed.
                long endMillis = installMillis + TimeUnit.MINUTES.toMillis(quotaMinutes);
                remainingMillis = endMillis - System.currentTimeMillis();
                if(remainingMillis > 0)
                    estimatedSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
            }
        }

        return estimatedSeconds;
    }

    private long getSecondsUntilKeepEnd() {

        long keepEndMillis = getKeepUntilMillis();
        long millisUntilKeepEnd = keepEndMillis - System.currentTimeMillis();
        return millisUntilKeepEnd > 0 ? TimeUnit.MILLISECONDS.toSeconds(millisUntilKeepEnd) : 0;
    }

    void resetTimes() {
        // "0" keeps getMinutesToUse parseable, yielding all zeros.
        installTimestamp = 0;
        minutesToUseValues = "0";
        hoursToKeep = 0;
    }

    /**
     * A zero or negative hoursToKeep counts as no keep requirement.
     */
    boolean hasKeepDuration() {
        return hoursToKeep > 0;
    }

    void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append("|")
                .append(packageName).append("|")
                .append(minutesToUseValues).append("|")
                .append(hoursToKeep).append("|")
                .append(installTimestamp).append("|")
                .append(status);

        return sb.toString();
    }
}
