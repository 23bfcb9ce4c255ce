/*
 * Wraps one AdMob interstitial and adds a one-shot time gate. reload builds the ad request and
 * starts the first load. Once an ad opens, the listener loads the next ad with the same request,
 * so a new ad loads while the current one is showing. start arms a delay, after which
 * isEnoughTimePassed turns true; together with isLoaded it lets the caller choose when to call
 * show.
 */
package cash.app.art.offers.interstitial;

import android.app.Activity;
import android.os.Handler;

import cash.app.art.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {

    private InterstitialAd mAdmob;
    private AdRequest mAdmobRequest;

    /**
     * Once set to true it is never reset, so the gate opens only once per manager.
     */
    private boolean mTimePassed = false;
    private Handler mDelayHandler = new Handler();

    public InterstitialManager(Activity activity) {
        mAdmob = new InterstitialAd(activity);
        mAdmob.setAdUnitId(activity.getString(R.string.admob_interstitial_unit_id));
        mAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // The request is null until reload has run, so an ad opened before that triggers
                // no new load.
                if (mAdmobRequest != null)
                    mAdmob.loadAd(mAdmobRequest);
            }
        });
    }

    public void start(int msBeforeShowing) {
        final Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                mTimePassed = true;
            }
        };
        // The handler is bound to the thread that built the manager, so the flag is set on that
        // thread after msBeforeShowing milliseconds.
        mDelayHandler.postDelayed(delayRunnable, msBeforeShowing);
    }

    public boolean isEnoughTimePassed() {
        return mTimePassed;
    }

    public void show() {
        mAdmob.show();
    }

    public void reload() {
        mAdmobRequest = new AdRequest.Builder().build();
        mAdmob.loadAd(mAdmobRequest);
    }

    public boolean isLoaded() {
        return mAdmob.isLoaded();
    }

}
