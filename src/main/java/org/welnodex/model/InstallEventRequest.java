/*
 * Request body for an install event that maps five constructor arguments onto snake_case JSON keys
 * such as order_id and install_timestamp.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

public class InstallEventRequest {

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("custom_param")
    private String customParam;

    @SerializedName("account_hash")
    private String accountHash;

    /**
     * Both timestamps are primitive long, so they cannot be null and are always written, with 0 if
     * a caller passes 0.
     */
    @SerializedName("click_timestamp")
    private long clickTimestamp;

    @SerializedName("install_timestamp")
    private long installTimestamp;

    public InstallEventRequest(String orderId, String customParam, String accountHash, long clickTimestamp, long installTimestamp) {
        this.orderId = orderId;
        this.customParam = customParam;
        this.accountHash = accountHash;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
    }
}
