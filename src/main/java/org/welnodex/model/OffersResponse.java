/*
 * Response model for the offers call. Gson fills the offer list, the per-app statuses and three
 * settings from the JSON, and any fields declared by ApiError come along through inheritance.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.PendingApp;
import org.welnodex.PromoteApp;

public class OffersResponse extends ApiError {

    @SerializedName("offers")
    private List<PromoteApp> offers;

    /**
     * Statuses arrive under offers_status but are read through getInstalledApps.
     */
    @SerializedName("offers_status")
    private List<PendingApp> installedApps;

    /**
     * If the key is missing, this stays 0 and the two flags below stay false.
     */
    @SerializedName("pending_apps_interval_minutes")
    private long pendingAppsCheckerIntervalInMinutes;

    @SerializedName("interstitial_enabled")
    private boolean interstitialEnabled;

    @SerializedName("detect_country_by_ip")
    private boolean detectCountryByIp;

    public List<PromoteApp> getOffers() {
        return offers;
    }

    public List<PendingApp> getInstalledApps() {
        return installedApps;
    }

    public long getPendingAppsCheckerIntervalInMinutes() {
        return pendingAppsCheckerIntervalInMinutes;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isDetectCountryByIp() {
        return detectCountryByIp;
    }
}
