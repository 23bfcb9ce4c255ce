/*
 * Request body that carries one token, written to JSON under the key gcm_token.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

public class GcmTokenRequest {

    @SerializedName("gcm_token")
    private String gcmToken;

    public GcmTokenRequest(String gcmToken) {
        this.gcmToken = gcmToken;
    }
}
