/*
 * Retrofit interface for registering a GCM token with signed headers and for looking up
 * geolocation by IP.
 */
package org.welnodex;

import org.welnodex.model.ApiError;
import org.welnodex.model.GcmTokenRequest;
import org.welnodex.model.GeoLocation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WelnoDexApi {

    /**
     * The Auth and Datetime header values are built by the caller, for example with
     * RequestUtils.basicAuth and getGmtDate.
     */
    @POST("v1/gcm/register")
    Call<ApiError> registerGcm(@Header("Auth") String basicAuthToken,
                               @Header("Datetime") String dateGmt,
                               @Body GcmTokenRequest gcmRequest);

    /**
     * An absolute URL here overrides the Retrofit base URL, so this call goes to ipinfo.io.
     */
    @GET("http://ipinfo.io/json")
    Call<GeoLocation> getIpInfo();
}
