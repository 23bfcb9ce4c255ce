/*
 * Starts an offers load and checks offer flags. The country code comes from saved settings unless
 * none is saved or detection is requested, in which case an IP lookup runs first and its callback
 * takes over with the same listener. The offers request is signed from the API key and the current
 * GMT date, and OffersResponseCallback handles the result.
 */
package org.welnodex;

import android.content.Context;
import android.text.TextUtils;

class OffersLoader {

    static void loadOffers(Context context, OnOffersLoadListener listener) {
        String countryIso = DeviceInfo.getSavedCountryIso(context);
        if (TextUtils.isEmpty(countryIso) || DeviceInfo.shouldDetectCountry(context)) {
            ApiClient.getInstance(context)
                    .createWelnoDexApi()
                    .getIpInfo()
                    .enqueue(new IpInfoCallback(context, listener));
        } else {
            fetchOffers(context, countryIso, listener);
        }
    }

    static void fetchOffers(Context context, String countryIso, OnOffersLoadListener listener) {
        String appKey = DeviceInfo.getApiKey(context);
        String date = RequestUtils.getGmtDate();
        String userAgent = "android";
        // The signature covers key, date, content type and user agent; the same date string must
        // go out in the Datetime header.
        String joined = RequestUtils.joinLines(appKey, date, "application/json; charset=UTF-8", userAgent);
        String shaAuth = RequestUtils.sha1(joined);
        // The SHA-1 of the joined lines is paired with the app key to form the Basic auth token.
        String token = RequestUtils.basicAuth(appKey, shaAuth);
        ApiClient.getInstance(context)
                .createOffersApi()
                .getOffers(token, date, countryIso)
                .enqueue(new OffersResponseCallback(context, listener));
    }

    static boolean hasFlag(PromoteApp app, String flag) {
        String flags = app.getFlags();
        // A plain substring test on the raw flags string; null or empty flags give false.
        return !TextUtils.isEmpty(flags) && flags.contains(flag);
    }
}
