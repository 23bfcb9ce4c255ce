/*
 * Retrofit endpoints for the offers service, with paths relative to the client's base URL. Each
 * method sends the same Auth and Datetime headers and returns a Call for the caller to execute or
 * enqueue; the POST methods also send a request object as the JSON body.
 */
package org.welnodex;

import org.welnodex.model.ApiError;
import org.welnodex.model.InstallEventRequest;
import org.welnodex.model.IssueReportRequest;
import org.welnodex.model.OffersResponse;
import org.welnodex.model.PendingAppResponse;
import org.welnodex.model.PendingAppResultsResponse;
import org.welnodex.model.PendingAppsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface OffersApi {

    @GET("v1/offers/status")
    Call<OffersResponse> getOfferStatus(@Header("Auth") String auth,
                                        @Header("Datetime") String date);

    /**
     * The country header carries the ISO code that OffersLoader gets from saved settings or from
     * the IP lookup.
     */
    @GET("v1/offers/get")
    Call<OffersResponse> getOffers(@Header("Auth") String auth,
                                   @Header("Datetime") String date,
                                   @Header("Country-Iso-Code") String countryIsoCodeHeader);

    /**
     * Response type differs from the install submission: this returns a results response for the
     * submitted pending apps.
     */
    @POST("v1/offers/submit/completed")
    Call<PendingAppResultsResponse> submitCompletedOffer(@Header("Auth") String auth,
                                                         @Header("Datetime") String date,
                                                         @Body PendingAppsRequest request);

    @POST("v1/offers/report")
    Call<ApiError> reportOffer(@Header("Auth") String auth,
                               @Header("Datetime") String date,
                               @Body IssueReportRequest request);

    @POST("v1/offers/submit/installed")
    Call<PendingAppResponse> submitInstalledOffer(@Header("Auth") String auth,
                                                  @Header("Datetime") String date,
                                                  @Body InstallEventRequest request);
}
