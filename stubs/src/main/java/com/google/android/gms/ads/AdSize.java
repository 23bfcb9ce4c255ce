// Stand-in for Google Mobile Ads (AdMob) AdSize: an ad's width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {

    final int mWidth;
    final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
