/*
 * Initializes Firebase, the Facebook SDK and the VK SDK when the process starts, before any
 * activity runs, and creates one Google Analytics tracker on first request that all callers then
 * share through getDefaultTracker.
 */
package cash.app.art.app;

import android.app.Application;

import cash.app.art.R;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.vk.sdk.VKSdk;

/**
 * Starts the SDKs the app uses and holds the app's analytics tracker.
 */
public class AdApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        VKSdk.initialize(this);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a tracker; the first call
     * creates it from the ga_tracking_id string and later calls return that same instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        return mTracker;
    }
}
