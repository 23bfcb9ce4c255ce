// Stand-in for the Vungle publisher SDK's VunglePub: playAd plays no video; it reports the ad's
// start and then a complete view (watched for the time between the two) to the listeners, on the
// main thread.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private EventListener[] mListeners = new EventListener[0];

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners = listeners;
    }

    public void playAd() {
        final EventListener[] listeners = mListeners;
        final long[] startMillis = new long[1];
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startMillis[0] = SystemClock.uptimeMillis();
                for (EventListener listener : listeners)
                    listener.onAdStart();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                int watchedMillis = (int) (SystemClock.uptimeMillis() - startMillis[0]);
                for (EventListener listener : listeners) {
                    listener.onVideoView(true, watchedMillis, watchedMillis);
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
