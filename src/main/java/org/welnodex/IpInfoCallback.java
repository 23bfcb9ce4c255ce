/*
 * Retrofit callback for the IP geolocation lookup. On success it stores the country and starts
 * loading offers for it. On any failure it reports a no-offers message to the listener. It is
 * skipped if the context or listener has been collected.
 */
package org.welnodex;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.welnodex.model.GeoLocation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class IpInfoCallback implements Callback<GeoLocation> {

    /**
     * Weak references keep a pending HTTP call from holding an activity or listener in memory.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<OnOffersLoadListener> listenerRef;

    IpInfoCallback(Context context, OnOffersLoadListener listener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onResponse(Call<GeoLocation> call, Response<GeoLocation> response) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();
        if (context != null && listener != null) {
            if (response.isSuccessful()) {
                // Saving the country comes before fetchOffers, so later code can read it from
                // DeviceInfo.
                String country = response.body().getCountry();
                DeviceInfo.saveCountry(context, country);
                OffersLoader.fetchOffers(context, country, listener);
            } else {
                // A null first argument plus a localized message is how non-API failures reach the
                // listener.
                listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));

                DebugLog.log("IpInfoResponseCallback", "onFailure: " + response.message());
            }
        } else {
            DebugLog.log("IpInfoResponseCallback", "Success: Context or listener null");
        }
    }

    @Override
    public void onFailure(Call<GeoLocation> call, Throwable t) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();
        if (context != null && listener != null) {
            listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));

            DebugLog.logError("IpInfoResponseCallback", new Exception(t));
        } else {
            DebugLog.log("IpInfoResponseCallback", "Failed: Context or listener null");
        }
    }
}
