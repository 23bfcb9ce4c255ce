/*
 * Runs on the IntentService worker thread and fetches the current FCM token. When no token is
 * stored, or the stored one differs, it posts the token to the server with a signed request. The
 * token is saved through DeviceInfo only after a successful response, so a failed or skipped
 * registration leaves the stored value unchanged and the next run tries again.
 */
package org.welnodex;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.welnodex.model.ApiError;
import org.welnodex.model.GcmTokenRequest;

import retrofit2.Response;

public class FcmRegistrationIntentService extends IntentService {

    public FcmRegistrationIntentService() {
        super("FcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Catches Throwable rather than Exception, so any error from the Firebase call is only
        // logged.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            DebugLog.log("FcmRegistrationIntentService", "WelnoDex FCM token: " + token);

            String oldToken = DeviceInfo.getStoredToken(getApplicationContext());
            if (TextUtils.isEmpty(oldToken) || !oldToken.equals(token)) {
                registerToken(token);
            }
        } catch (Throwable t) {
            DebugLog.logError("FcmRegistrationIntentService", t);
        }
    }

    private void registerToken(String token) {
        // Without a device id the request is skipped and the token is not saved, so a later run
        // retries.
        if (!DeviceInfo.hasDeviceId(getApplicationContext())) {
            DebugLog.log("FcmRegistrationIntentService", "No device id detected yet");
            return;
        }

        String apiKey = DeviceInfo.getApiKey(getApplicationContext());
        String date = RequestUtils.getGmtDate();


        // Signed over the API key, the date, the content type and the platform; the same date is
        // also sent with the request.
        String signature = RequestUtils.sha1(RequestUtils.joinLines(
                apiKey,
                date,
                "application/json; charset=UTF-8",
                "android"
        ));
        String authHeader = RequestUtils.basicAuth(apiKey, signature);
        try {
            ApiClient client = ApiClient.getInstance(getApplicationContext());
            WelnoDexApi api = client.createWelnoDexApi();
            // execute() is Retrofit's blocking call, which is acceptable here because
            // onHandleIntent already runs off the main thread.
            Response<ApiError> responseObject = api.registerGcm(
                    authHeader,
                    date,
                    new GcmTokenRequest(token)
            ).execute();

            if (responseObject != null && responseObject.isSuccessful()) {
                DeviceInfo.saveToken(getApplicationContext(), token);
            }
        } catch (Exception e) {
            DebugLog.logError("FcmRegistrationIntentService", e);
        }
    }
}
