/*
 * Wraps the shared Supersonic SDK object for a single Activity so that the app can show an
 * offerwall. The constructor gets the SDK instance and registers a listener. start() initializes
 * the offerwall with the app key from resources and the user id from Agent.getUid. onResume and
 * onPause pass the activity lifecycle through to the SDK. isAvailable and showOfferwall query the
 * offerwall and open it. start() is the only place the offerwall is initialized, so it has to run
 * before the offerwall can become available.
 */
package cash.app.art.offers.supersonic;

import android.app.Activity;

import cash.app.art.R;
import cash.app.art.frontend.Agent;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicManager {
    private Supersonic mSupersonic;
    private Activity mActivity;

    public SupersonicManager(Activity activity) {
        mActivity = activity;

        mSupersonic = SupersonicFactory.getInstance();
        // The listener is registered in the constructor, so it is already in place when start()
        // begins initialization.
        mSupersonic.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallInitSuccess() {

            }

            @Override
            public void onOfferwallInitFail(SupersonicError supersonicError) {

            }

            @Override
            public void onOfferwallOpened() {

            }

            @Override
            public void onOfferwallShowFail(SupersonicError supersonicError) {

            }

            @Override
            public boolean onOfferwallAdCredited(int reward, int totalRewards, boolean aproxFlag) {
                return false;
            }

            @Override
            public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

            }

            @Override
            public void onOfferwallClosed() {

            }
        });
    }

    public void start() {
        // The same activity supplies the context, the app key string resource and the user id
        // passed to the SDK.
        mSupersonic.initOfferwall(mActivity, mActivity.getString(R.string.supersonic_appkey), Agent.getUid(mActivity));
    }

    public void onResume() {
        mSupersonic.onResume(mActivity);
    }

    public void onPause() {
        mSupersonic.onPause(mActivity);
    }

    public boolean isAvailable() {
        return mSupersonic.isOfferwallAvailable();
    }

    public void showOfferwall() {
        mSupersonic.showOfferwall();
    }
}
