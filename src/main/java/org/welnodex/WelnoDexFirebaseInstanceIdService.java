/*
 * When the push token is refreshed, starts the registration service and then calls the subclass
 * hook. The hook runs even if starting the service threw.
 */
package org.welnodex;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class WelnoDexFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "WelnoDexFirebaseInstanceIdService";

    /**
     * Final, so subclasses cannot skip registration; they get onPostTokenRefresh instead.
     */
    @Override
    public final void onTokenRefresh() {
        try {
            DebugLog.log(TAG, "onTokenRefresh");
            Intent service = new Intent(this, FcmRegistrationIntentService.class);
            startService(service);
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        } finally {
            onPostTokenRefresh();
        }
    }

    /**
     * Called after a token refresh has been handled, whether or not it succeeded.
     */
    public abstract void onPostTokenRefresh();
}
