/*
 * Routes OkHttp logging-interceptor output into DebugLog under a fixed tag.
 */
package org.welnodex;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        DebugLog.log("HttpLogger", message);
    }
}
