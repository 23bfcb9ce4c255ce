/*
 * Request body that sends a list of PendingApp under pending_apps.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.PendingApp;

public class PendingAppsRequest {

    @SerializedName("pending_apps")
    private List<PendingApp> installedApps;

    /**
     * The list reference is kept as given, so later changes to it appear when the request is
     * serialized.
     */
    public PendingAppsRequest(List<PendingApp> installedApps) {
        this.installedApps = installedApps;
    }
}
