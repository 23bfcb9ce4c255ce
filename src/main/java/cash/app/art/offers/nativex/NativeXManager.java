/*
 * Opens a NativeX session for the user's id and drives two ad placements: an offerwall shown on
 * request, and a dialog ad shown by a timer that repeats each minute. onResume clears the paused
 * flag and fetches both placements. Only the offerwall fetch has a listener, whose events set or
 * clear the ready flag. The timer starts in the constructor and reposts itself from its own run;
 * while paused it skips the show but keeps ticking. onDestroy removes the pending tick, which ends
 * the loop.
 */
package cash.app.art.offers.nativex;

import android.app.Activity;
import android.os.Handler;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.frontend.Agent;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class NativeXManager {

    /**
     * Static, so every instance uses the same two placements.
     */
    private static NativeXAdPlacement mOfferwallPlacement = NativeXAdPlacement.Main_Menu_Screen;
    private static NativeXAdPlacement mDialogPlacement = NativeXAdPlacement.Store_Open;

    private Activity mActivity;

    private OnAdEventV2 mOnAdEventListener;
    private SessionListener mSessionListener;

    private Handler mDialogHandler = new Handler();
    private Runnable mDialogRunnable;
    private boolean mIsOfferwallReady = false;
    private boolean mIsPaused = false;

    public NativeXManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        MonetizationManager.createSession(mActivity.getApplicationContext(),
                mActivity.getString(R.string.nativex_app_id),
                Agent.getUid(mActivity),
                mSessionListener);

        mSessionListener = new SessionListener() {
            @Override
            public void createSessionCompleted(boolean success, boolean isOfferwallEnabled, String errorMessage) {
            }
        };

        mOnAdEventListener = new OnAdEventV2() {
            @Override
            public void onEvent(AdEvent event, AdInfo adInfo, String errorCode) {
                // Events other than these three leave the ready flag as it was.
                switch (event) {
                    case FETCHED:
                        mIsOfferwallReady = true;
                        break;
                    case EXPIRED:
                    case DOWNLOADING:
                        mIsOfferwallReady = false;
                        break;
                }
            }
        };

        mDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // The show is skipped while paused, but the repost below still runs, so the loop
                // keeps going through pauses.
                if (!mIsPaused)
                    showDialog();

                // The runnable is only posted here and in init, so removing it in onDestroy stops
                // the chain for good.
                postDialogRunnable();
            }
        };

        postDialogRunnable();
    }

    private void postDialogRunnable() {
        // One minute between dialog attempts.
        mDialogHandler.postDelayed(mDialogRunnable, Constants.time.ONE_MINUTE);
    }

    private void showDialog() {
        MonetizationManager.showReadyAd(mActivity, mDialogPlacement, null);
    }

    public boolean isOfferwallReady() {
        return mIsOfferwallReady;
    }

    public void showOfferwall(Activity activity) {
        MonetizationManager.showReadyAd(activity, mOfferwallPlacement, null);
    }

    public void onResume() {
        mIsPaused = false;
        // Only this fetch passes the event listener, so only the offerwall placement updates
        // mIsOfferwallReady; the dialog fetch reports nothing back.
        MonetizationManager.fetchAd(mActivity, mOfferwallPlacement, mOnAdEventListener);
        MonetizationManager.fetchAd(mActivity, mDialogPlacement, null);
    }

    public void onPause() {
        mIsPaused = true;
    }

    public void onDestroy() {
        mDialogHandler.removeCallbacks(mDialogRunnable);
    }
}
