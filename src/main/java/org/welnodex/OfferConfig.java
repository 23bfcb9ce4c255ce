package org.welnodex;

import android.content.Context;

/**
 * Supplies API base URL, user agent, endpoints, refresh interval and retry policy.
 */
interface OfferConfig {
    String getApiBaseUrl();

    String getAppVariant();

    long getRefreshIntervalMs(Context context);

    String getUserAgent();

    UsageType getEndpoints();

    int[] getRetryDelays();

    int getMaxRetries();
}
