/*
 * Response that holds a single PendingApp read from the pending_app key, plus the fields inherited
 * from ApiError.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

import org.welnodex.PendingApp;

public class PendingAppResponse extends ApiError {

    @SerializedName("pending_app")
    private PendingApp installedApp;

    public PendingApp getInstalledApp() {
        return installedApp;
    }
}
