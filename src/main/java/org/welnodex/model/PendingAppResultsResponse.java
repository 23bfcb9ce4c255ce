/*
 * Response whose pending_app_results array becomes a list of PendingApp. The getter returns null
 * if the key was absent.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.PendingApp;

public class PendingAppResultsResponse extends ApiError {

    @SerializedName("pending_app_results")
    private List<PendingApp> installedAppResults;

    public List<PendingApp> getInstalledAppResults() {
        return installedAppResults;
    }
}
