package org.welnodex;

import android.content.Context;

/**
 * An offer on the status screen: its package, title, status text, install time, usage type, minutes
 * to use per day and status.
 */
interface OfferConfig {
    String getPackageName();

    String getDescription();

    long getInstallTimeSeconds(Context context);

    String getTitle();

    UsageType getUsageType();

    int[] getMinutesToUse();

    int getStatus();
}
