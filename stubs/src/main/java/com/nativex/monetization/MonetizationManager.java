// Stand-in for the NativeX monetization SDK's MonetizationManager: createSession reports success;
// fetchAd reports FETCHED; showReadyAd shows nothing. Listeners may be null. Callbacks are posted
// on the main thread.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {

    public static void createSession(Context context, String appId, String publisherUserId,
            final SessionListener listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.createSessionCompleted(true, true, null);
            }
        });
    }

    public static void fetchAd(Activity activity, NativeXAdPlacement placement,
            final OnAdEventV2 listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(AdEvent.FETCHED, new AdInfo(), null);
            }
        });
    }

    /**
     * The listener is never called here either, though the SDK reports the shown ad's events
     * through it.
     */
    public static void showReadyAd(Activity activity, NativeXAdPlacement placement,
            OnAdEventV2 listener) {
    }
}
