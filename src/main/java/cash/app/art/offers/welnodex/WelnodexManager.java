/*
 * Loads WelnoDex offers on a repeating schedule and shows one picked at random in a
 * SpecialOfferDialog. start posts the first load after ten seconds. Each load's listener, on
 * success or on failure, clears the handler and posts the next load three minutes later. A
 * successful load replaces the stored offer list, which isLoaded and showDialog read. stop clears
 * the handler and drops the listener reference, which ends the chain.
 */
package cash.app.art.offers.welnodex;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.frontend.Agent;
import cash.app.art.offers.surprise.SpecialOfferDialog;

import java.util.List;
import java.util.Random;

import org.welnodex.DeviceValidationResult;
import org.welnodex.OnOffersLoadListener;
import org.welnodex.PromoteApp;
import org.welnodex.WelnoDex;

/**
 * Keeps loading WelnoDex offers and shows one at random in a SpecialOfferDialog.
 */
public class WelnodexManager {

    private Handler mSpecialOfferHandler = new Handler();
    private Runnable mSpecialOfferRunnable;
    private SpecialOfferDialog mSpecialOfferDialog;
    private List<PromoteApp> mPromoteApps;
    /**
     * Kept for building the dialog in showDialog.
     */
    private Context mContext;
    /**
     * The listener of the pending load. The SDK's callbacks hold it only weakly, so the manager
     * holds it until stop.
     */
    private OnOffersLoadListener mOffersLoadListener;

    public WelnodexManager(final Context context) {
        mSpecialOfferRunnable = new Runnable() {

            @Override
            public void run() {
                // The listener is assigned to the field while the argument is evaluated, before
                // loadOffers runs, so the field already holds the newest listener when any
                // callback arrives.
                WelnoDex.loadOffers(context,
                        new WelnoDex.Params.Builder(Agent.getUid(context))
                                .setOfferWallTitle(context.getString(R.string.adcash_offerwall))
                                .build(),
                        mOffersLoadListener = new OnOffersLoadListener() {

                            @Override
                            public void onOffersLoaded(List<PromoteApp> list) {
                                // The list is stored even after stop; only the next load is
                                // skipped.
                                mPromoteApps = list;
                                repost();
                            }

                            private void repost() {
                                // A load that was pending when stop ran schedules nothing.
                                if (mOffersLoadListener != this)
                                    return;
                                // Removing every queued callback before posting leaves at most one
                                // load waiting, even if start posted another one meanwhile.
                                mSpecialOfferHandler.removeCallbacksAndMessages(null);
                                mSpecialOfferHandler.postDelayed(mSpecialOfferRunnable, Constants.time.THREE_MINUTES);
                            }

                            @Override
                            public void onOffersFailedToLoad(@Nullable DeviceValidationResult deviceValidationResult, String errorMessage) {
                                repost();
                            }
                        });
            }
        };

        mContext = context;
    }

    public void start() {
        // Also works after stop, since the next run assigns a fresh listener.
        mSpecialOfferHandler.postDelayed(mSpecialOfferRunnable, Constants.time.TEN_SECONDS);
    }

    /**
     * Ends the loads: the scheduled one is removed, and a pending one schedules no next.
     */
    public void stop() {
        mSpecialOfferHandler.removeCallbacksAndMessages(null);
        mOffersLoadListener = null;
    }

    public boolean isLoaded() {
        // Stays true once any load has succeeded; later failures keep the previous list.
        return mPromoteApps != null;
    }

    public void showDialog() {
        // Call only when isLoaded is true, because the list is null before the first successful
        // load. The index is drawn from 0 to size minus one, so with four offers it is 0, 1, 2 or
        // 3.
        PromoteApp promoteApp = mPromoteApps.get(new Random().nextInt(mPromoteApps.size()));
        // Any dialog from an earlier call is dismissed, so only one offer dialog shows at a time.
        if (mSpecialOfferDialog != null)
            mSpecialOfferDialog.dismiss();

        mSpecialOfferDialog = new SpecialOfferDialog(mContext, promoteApp);
        mSpecialOfferDialog.show();
    }

}
