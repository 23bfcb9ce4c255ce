/*
 * Loads one interstitial ad on request and lets it take over the back action. Once the ad has
 * loaded, back shows it instead of leaving, and closing the ad finishes the screen. Subclasses
 * call loadInterstitial with an ad unit id.
 */
package org.welnodex;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

abstract class InterstitialBaseActivity extends AppCompatActivity {

    private boolean interstitialLoaded;
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // Both the listener flag and isLoaded must hold. With no ad or no load yet, back behaves
        // normally.
        if (interstitialAd != null && interstitialLoaded && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean hasInterstitialAd() {
        return interstitialAd != null;
    }

    protected void loadInterstitial(String adMobInterstitialId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adMobInterstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad finishes the screen, which completes the back action the ad
                // replaced.
                finish();
            }
        });
        interstitialAd.loadAd(buildAdRequest());
    }

    protected AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
