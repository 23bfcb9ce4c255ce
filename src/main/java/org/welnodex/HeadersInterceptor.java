/*
 * OkHttp interceptor that stamps each outgoing request with app, user and device details: package
 * name, IDs, build fields, locale, SDK version, VPN and push state, and usage-access state.
 * buildHeaders produces the same set as a map for use outside OkHttp.
 */
package org.welnodex;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HeadersInterceptor implements Interceptor {

    private Context context;

    HeadersInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Mirrors intercept minus User-Agent and Content-Type. Both lists must be edited together to
     * stay consistent.
     */
    static Map<String, String> buildHeaders(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("Host-App-Id", context.getPackageName());
        map.put("User-Id", DeviceInfo.getUserId(context));
        map.put("Custom-Param", DeviceInfo.getCustomParam(context));

        map.put("Android-Id", DeviceInfo.getAndroidId(context));
        map.put("Serial", DeviceInfo.getSerial(context));
        map.put("Device-Manufacturer", Build.MANUFACTURER);
        map.put("Device-Model", Build.MODEL);
        map.put("Device-Codename", Build.DEVICE);
        map.put("Device-Product", Build.PRODUCT);
        map.put("Device-Hardware", Build.HARDWARE);
        map.put("Device-Fingerprint", Build.FINGERPRINT);

        map.put("Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT));
        map.put("Advertising-Id", DeviceInfo.getAdvertisingId(context));
        map.put("Locale", getLocale().toString());
        map.put("Language", getLocale().getLanguage());
        map.put("Sdk-Version-Name", "1.3.1");
        map.put("Sdk-Version-Code", String.valueOf(131));
        map.put("Vpn-Connected", String.valueOf(DeviceInfo.isVpnConnected(context)));

        map.put("Push-Enabled", String.valueOf(DeviceInfo.isPushEnabled(context)));
        // Sends the numeric code from getUsageAccessState (1, 2 or 3), not a boolean.
        map.put("Check-App-Usage-Status", String.valueOf(AppUsageHelper.getUsageAccessState(context)));

        return map;
    }

    private static Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any header of the same name already on the request. Every value is
        // read again per request, so VPN, push and usage-access state reflect the moment of
        // sending.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "android")
                .header("Content-Type", "application/json; charset=UTF-8")
                .header("Host-App-Id", context.getPackageName())
                .header("User-Id", DeviceInfo.getUserId(context))
                .header("Custom-Param", DeviceInfo.getCustomParam(context))
                .header("Android-Id", DeviceInfo.getAndroidId(context))
                .header("Serial", DeviceInfo.getSerial(context))
                .header("Device-Manufacturer", Build.MANUFACTURER)
                .header("Device-Model", Build.MODEL)
                .header("Device-Codename", Build.DEVICE)
                .header("Device-Product", Build.PRODUCT)
                .header("Device-Hardware", Build.HARDWARE)
                .header("Device-Fingerprint", Build.FINGERPRINT)
                .header("Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT))
                .header("Advertising-Id", DeviceInfo.getAdvertisingId(context))
                .header("Locale", getLocale().toString())
                .header("Language", getLocale().getLanguage())
                .header("Sdk-Version-Name", "1.3.1")
                .header("Sdk-Version-Code", String.valueOf(131))
                .header("Vpn-Connected", String.valueOf(DeviceInfo.isVpnConnected(context)))
                .header("Push-Enabled", String.valueOf(DeviceInfo.isPushEnabled(context)))
                .header("Check-App-Usage-Status", String.valueOf(AppUsageHelper.getUsageAccessState(context)))
                .build();

        return chain.proceed(request);
    }
}
