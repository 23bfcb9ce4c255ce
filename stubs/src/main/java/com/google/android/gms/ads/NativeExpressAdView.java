// Stand-in for Google Mobile Ads (AdMob) NativeExpressAdView: a FrameLayout that shows a plain
// placeholder (a grey box with the word "Ad", of the ad size) once loadAd has run, and reports
// onAdLoaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * The ad unit id is dropped here; the real view needs it set before loadAd and asks the ad
     * server for an ad from that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showPlaceholder();
                if (mAdListener != null)
                    mAdListener.onAdLoaded();
            }
        });
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.DKGRAY);
        removeAllViews();
        addView(placeholder, new LayoutParams((int) (mAdSize.mWidth * density),
                (int) (mAdSize.mHeight * density)));
    }
}
