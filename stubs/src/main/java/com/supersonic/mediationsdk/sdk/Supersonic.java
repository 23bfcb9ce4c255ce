// Stand-in for the Supersonic mediation SDK's Supersonic: initOfferwall reports success and makes
// the offerwall available; showOfferwall shows nothing and reports the offerwall opened, then
// closed. Callbacks are posted on the main thread.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Supersonic {

    private OfferwallListener mListener;
    private boolean mAvailable;

    Supersonic() {
    }

    public void setOfferwallListener(OfferwallListener listener) {
        mListener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        final OfferwallListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAvailable = true;
                if (listener != null)
                    listener.onOfferwallInitSuccess();
            }
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public boolean isOfferwallAvailable() {
        return mAvailable;
    }

    public void showOfferwall() {
        final OfferwallListener listener = mListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onOfferwallOpened();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onOfferwallAdCredited is never called, so a show here earns no credits; the SDK
                // reports the credits the user earned through it.
                if (listener != null)
                    listener.onOfferwallClosed();
            }
        });
    }
}
