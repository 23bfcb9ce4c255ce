/*
 * Static accessors for what the SDK keeps about the host app and the device, all stored in the
 * SharedPreferences that InstallPrefs supplies. saveParams records the host's Params, and the
 * getters read them back with an empty string as default. validateDevice checks Google Play
 * services and the Android ID, then onDeviceValidated persists a SUCCESS that getValidationResult
 * reports. The country, feature flags, check interval, push token and a generated id are stored,
 * while VPN, emulator and notification state are read from the system on each call. Writes use
 * apply, so they reach disk asynchronously but show in the next read at once.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

/**
 * The host app's params, the SDK's saved settings and the device's identity. Values that go into
 * headers are never null.
 */
class DeviceInfo {

    /**
     * Every accessor below goes through this one call, so changing it moves all stored values
     * together.
     */
    private static SharedPreferences prefs(Context context) {
        return InstallPrefs.getInstance().getPrefs(context);
    }

    /**
     * All four values are written in one edit. Putting a null string removes its key, so a null
     * field in Params makes its getter return "".
     */
    static void saveParams(Context context, WelnoDex.Params params) {
        prefs(context).edit()
                .putString("user_id", params.getUserId())
                .putString("custom_param", params.getCustomParam())
                .putString("offer_wall_title", params.getOfferWallTitle())
                .putString("admob_interstitial_id", params.getAdmobInterstitialId())
                .apply();
    }

    static String getUserId(Context context) {
        return prefs(context).getString("user_id", "");
    }

    static String getCustomParam(Context context) {
        return prefs(context).getString("custom_param", "");
    }

    static String getOfferWallTitle(Context context) {
        return prefs(context).getString("offer_wall_title", "");
    }

    static String getAdmobInterstitialId(Context context) {
        return prefs(context).getString("admob_interstitial_id", "");
    }

    /**
     * Play services are checked first, so a device without them reports GPS_NOT_AVAILABLE even
     * when its Android ID is also missing.
     */
    static DeviceValidationResult validateDevice(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return DeviceValidationResult.GPS_NOT_AVAILABLE;
        }
        return hasDeviceId(context) ? DeviceValidationResult.SUCCESS : DeviceValidationResult.INVALID_DEVICE_ID;
    }

    /**
     * Only SUCCESS is ever stored, so a failed validation leaves whatever was saved before.
     */
    static void onDeviceValidated(Context context) {
        prefs(context).edit().putString("validation_result", DeviceValidationResult.SUCCESS.name()).apply();
    }

    /**
     * The result saved by onDeviceValidated, or null before the device was first validated.
     */
    static DeviceValidationResult getValidationResult(Context context) {
        String result = prefs(context).getString("validation_result", null);
        return result != null ? DeviceValidationResult.valueOf(result) : null;
    }

    static String getSavedCountryIso(Context context) {
        return prefs(context).getString("country_iso", null);
    }

    static void saveCountry(Context context, String countryIso) {
        prefs(context).edit().putString("country_iso", countryIso).apply();
    }

    /**
     * False until saveDetectCountryByIp stores true.
     */
    static boolean shouldDetectCountry(Context context) {
        return prefs(context).getBoolean("detect_country_by_ip", false);
    }

    static void saveDetectCountryByIp(Context context, boolean detect) {
        prefs(context).edit().putBoolean("detect_country_by_ip", detect).apply();
    }

    /**
     * Likewise false until saveInterstitialEnabled stores true.
     */
    static boolean isInterstitialEnabled(Context context) {
        return prefs(context).getBoolean("interstitial_enabled", false);
    }

    static void saveInterstitialEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("interstitial_enabled", enabled).apply();
    }

    /**
     * Minutes between the pending apps checks; 60 until the server gives its own.
     */
    static long getPendingAppsInterval(Context context) {
        return prefs(context).getLong("pending_apps_interval", 60);
    }

    static void setPendingAppsInterval(Context context, long minutes) {
        prefs(context).edit().putLong("pending_apps_interval", minutes).apply();
    }

    static void markOffersUpdated(Context context) {
        // Stores wall-clock milliseconds; nothing in this class reads the value back.
        prefs(context).edit().putLong("offers_updated_at", System.currentTimeMillis()).apply();
    }

    /**
     * The key the host app is given for the offers server (its resources hold it).
     */
    static String getApiKey(Context context) {
        return context.getString(R.string.welnodex_api_key);
    }

    static String getSignatureKey(Context context, String id) {
        // The key depends on both the API key and the id, which are combined by
        // RequestUtils.joinLines and then passed to RequestUtils.sha1.
        return RequestUtils.sha1(RequestUtils.joinLines(getApiKey(context), id));
    }

    static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null. That becomes "", which hasDeviceId treats as no id.
        return androidId != null ? androidId : "";
    }

    static String getSerial(Context context) {
        // The context is unused; the value comes from Build.SERIAL, with null mapped to "".
        return Build.SERIAL != null ? Build.SERIAL : "";
    }

    /**
     * Made once and kept, so every request names the device the same way.
     */
    static String getAdvertisingId(Context context) {
        // The first call finds nothing stored, so it makes a random UUID and saves it. Later calls
        // return that same string until the app's data is cleared.
        String advertisingId = prefs(context).getString("advertising_id", null);
        if (advertisingId == null) {
            advertisingId = UUID.randomUUID().toString();
            prefs(context).edit().putString("advertising_id", advertisingId).apply();
        }
        return advertisingId;
    }

    static boolean isVpnConnected(Context context) {
        // Below API 21 a VPN is never reported.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        // Null info, as on a device with no VPN network, counts as not connected.
        return info != null && info.isConnected();
    }

    static boolean isPushEnabled(Context context) {
        // Reflects the user's notification switch for this app at the time of the call.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    static boolean getEmulatorState() {
        // One matching marker is enough; for example, a fingerprint starting with "generic"
        // returns true whatever the hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
    }

    static String getStoredToken(Context context) {
        // "" until saveToken first stores a token.
        return prefs(context).getString("push_token", "");
    }

    static void saveToken(Context context, String token) {
        prefs(context).edit().putString("push_token", token).apply();
    }

    static boolean hasDeviceId(Context context) {
        // True only when Settings gave a non-empty Android ID.
        return !TextUtils.isEmpty(getAndroidId(context));
    }
}
