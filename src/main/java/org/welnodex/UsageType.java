/*
 * Usage requirement kinds, which Gson maps from the JSON strings no_usage, total and daily.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

enum  UsageType {
    @SerializedName("no_usage")
    NO_USAGE,
    @SerializedName("total")
    TOTAL,
    @SerializedName("daily")
    DAILY
}
