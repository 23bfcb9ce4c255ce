/*
 * Base Retrofit callback that turns every outcome into one of two hooks, onSuccess with the body
 * or onError with an ApiError and an HTTP-like status. Error bodies are decoded with the converter
 * of the shared ApiClient's Retrofit. Network failures get a fixed message and status 999.
 */
package org.welnodex;

import java.lang.annotation.Annotation;
import java.net.UnknownHostException;

import org.welnodex.model.ApiError;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx reply with an empty body also goes to onError, so onSuccess never receives null.
        if (response.isSuccessful() && response.body() != null)
            onSuccess(response.body());
        else onError(parseErrorBody(response), response.code());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        DebugLog.logError("FinalCallback", new Exception(t));
        String message = t instanceof UnknownHostException ? "No internet" : "Other type of error";
        // 999 is not an HTTP code, so subclasses can tell that no server reply arrived.
        onError(new ApiError(false, message), 999);
    }

    abstract void onSuccess(T response);

    abstract void onError(ApiError apiError, int status);

    /**
     * Decodes the error body as ApiError. It falls back to a generic ApiError if no ApiClient
     * exists yet or decoding throws.
     */
    private ApiError parseErrorBody(Response<?> response) {
        ApiError apiError;
        ApiClient apiClient = ApiClient.peekInstance();
        if (apiClient != null) {
            Converter<ResponseBody, ApiError> errorConverter =
                    apiClient.getRetrofit().responseBodyConverter(ApiError.class, new Annotation[0]);
            try {
                apiError = errorConverter.convert(response.errorBody());
            } catch (Exception e) {
                apiError = new ApiError(false, "Internal error");
            }
        } else {
            apiError = new ApiError(false, "Internal app error");
        }

        return apiError;
    }
}
