/*
 * Builds and holds one process-wide Retrofit setup: an OkHttp client with 30-second connect, read
 * and write timeouts and two interceptors, plus a Gson instance that the Retrofit converter and
 * other callers share. getInstance creates it lazily with double-checked locking, so only the
 * first caller's Context reaches the headers interceptor. peekInstance returns the instance
 * without creating it, so it may be null. The create methods build API proxies on the single base
 * URL.
 */
package org.welnodex;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {
    /**
     * Volatile so another thread never sees a partly constructed client through the unlocked first
     * check.
     */
    private static volatile ApiClient instance;
    private Gson gson;
    private Retrofit retrofit;

    public static ApiClient getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(ctx);
                }
            }
        }
        return instance;
    }

    @Nullable
    static ApiClient peekInstance() {
        return instance;
    }

    private ApiClient(Context ctx) {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // The headers interceptor is added before the logging one, so logged requests already
        // carry those headers.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeadersInterceptor(ctx))
                .addInterceptor(loggingInterceptor)
                .build();
        this.gson = new GsonBuilder().create();
        this.retrofit = new Retrofit.Builder().client(httpClient).baseUrl("https://offers.example/api/live/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    public Gson getGson() {
        return gson;
    }

    OffersApi createOffersApi() {
        return retrofit.create(OffersApi.class);
    }

    WelnoDexApi createWelnoDexApi() {
        return retrofit.create(WelnoDexApi.class);
    }
}
