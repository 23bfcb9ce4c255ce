/*
 * Runs rewarded Vungle video ads against a server-side allowance. playAd() plays immediately while
 * the local count mVunglesRemain is positive. Otherwise it asks the server through
 * CheckVungleTask, which stores the count and plays an ad if any views remain. When a view
 * completes, the SDK listener starts GetVungleBonusTask, which claims the reward, updates the
 * header balance and decrements the local count. The header bar and offers fragment are optional
 * hosts, taken from the activity only if it implements those interfaces.
 */
package cash.app.art.offers.vungle;

import android.app.Activity;
import android.widget.Toast;

import cash.app.art.R;
import cash.app.art.common.Optional;
import cash.app.art.common.Toasts;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.FragmentHost;
import cash.app.art.main.HeaderBarHost;
import cash.app.art.offers.OffersFragment;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleManager {
    private Activity        mActivity;
    private VunglePub       mPub;
    private HeaderBarHost   mHeaderBar;
    private FragmentHost    mFragmentHost;
    /**
     * This is the local copy of the server's remaining-view count. It is set only by
     * CheckVungleTask and lowered only after a successful bonus claim, never when an ad starts.
     */
    private int             mVunglesRemain = 0;

    private GetVungleBonusTask mGetVungleBonusTask;
    private CheckVungleTask    mCheckVungleTask;
    private Agent              mAgent;

    private class VungleListener implements EventListener {

        @Override
        public void onAdEnd(final boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // SDK callbacks are moved onto the UI thread so that the task can be started and the
            // toasts shown from there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wasSuccessfulView) {
                        // Any earlier bonus request is cancelled first, so the field always refers
                        // to the latest claim.
                        if (mGetVungleBonusTask != null)
                            mGetVungleBonusTask.cancel(true);

                        mGetVungleBonusTask = new GetVungleBonusTask(VungleManager.this);
                        mGetVungleBonusTask.execute();
                    } else {
                        Toast.makeText(mActivity, R.string.should_watch_till_end, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(mActivity, R.string.video_not_loaded_yet, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Deprecated
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoLengthMillis) {
        }
    }

    /**
     * Asks the server how many rewarded views are left. It shows the offers fragment's refresh
     * indicator while the request runs.
     */
    private static class CheckVungleTask extends PostTask<Void, VungleManager> {
        private int          vunglesRemain;
        private Optional<String> mComment = Optional.empty();

        CheckVungleTask(VungleManager vungleManager) {
            super("scripts/profile.php", vungleManager.mAgent, vungleManager);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_vungles");
        }

        @Override
        protected void onStart(VungleManager host) {
            OffersFragment offersFragment = host.getOffersFragment();

            if (offersFragment != null)
                offersFragment.setRefreshingState(true);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");

            if (success) {
                vunglesRemain = response.getInt("vungles");
            } else {
                mComment = Optional.of(response.getString("comment"));
            }

            return success;
        }

        @Override
        protected void onSuccess(VungleManager host) {
            host.setBonusesCount(vunglesRemain);

            // For example, if the server returns vungles=3, the count becomes 3 and playAd() now
            // passes bonusAvailable() and plays the ad. If it returns 0, only the toast is shown,
            // and the next playAd() asks the server again.
            if (vunglesRemain > 0) {
                host.playAd();
            } else {
                Toast.makeText(host.mActivity, R.string.too_many_vungle_views, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onFinish(VungleManager host) {
            OffersFragment offersFragment = host.getOffersFragment();

            if (offersFragment != null)
                offersFragment.setRefreshingState(false);
        }

        @Override
        protected void onFailure(VungleManager host) {
            // A failure that never set mComment shows no toast at all.
            if (!mComment.isPresent())
                return;

            switch (mComment.get()) {
                // A "do_some_welnodex" comment gets its own message, and every other comment falls
                // back to a generic loading error.
                case "do_some_welnodex":
                    Toasts.showShort(host.mActivity, R.string.vungle_unavailable_do_welnodex);
                    break;
                default:
                    Toasts.showShort(host.mActivity, R.string.failed_loading_vungles);
                    break;
            }
        }
    }

    /**
     * Claims the reward for a completed view. It shows the balance refresh indicator in the header
     * while the request runs.
     */
    private static class GetVungleBonusTask extends PostTask<Void, VungleManager> {
        private int newBalance;
        private Optional<String> mComment = Optional.empty();

        private GetVungleBonusTask(VungleManager vungle) {
            super("scripts/profile.php", vungle.mAgent, vungle);
        }

        @Override
        protected void onStart(VungleManager host) {
            if (host.mHeaderBar != null)
                host.mHeaderBar.setBalanceRefreshing(true);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_vungle_bonus");
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");

            if (success) {
                newBalance = response.getInt("balance");
            } else {
                mComment = Optional.of(response.getString("comment"));
            }

            return success;
        }

        @Override
        protected void onSuccess(VungleManager host) {
            if (host.mHeaderBar != null)
                host.mHeaderBar.setBalance(newBalance);

            // For example, a count of 3 drops to 2. Once it reaches 0, the next playAd() asks the
            // server instead of playing.
            host.decreaseBonusCount();

            Toast.makeText(host.mActivity, R.string.have_a_vungle_bonus, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFailure(VungleManager host) {
            if (!mComment.isPresent())
                return;

            switch (mComment.get()) {
                case "do_some_welnodex":
                    Toasts.showShort(host.mActivity, R.string.vungle_unavailable_do_welnodex);
                    break;
                default:
                    // Unlike CheckVungleTask, the fallback here is the generic
                    // something_went_wrong message.
                    Toasts.showShort(host.mActivity, R.string.something_went_wrong);
                    break;
            }
        }

        @Override
        protected void onFinish(VungleManager host) {
            if (host.mHeaderBar != null)
                host.mHeaderBar.setBalanceRefreshing(false);
        }
    }

    public VungleManager(Activity activity, Agent agent) {
        mPub = VunglePub.getInstance();
        mPub.init(activity, activity.getString(R.string.vungle_pub_id));
        mPub.setEventListeners(new VungleListener());

        // Either host is null when the activity does not implement its interface, and every use
        // checks for null first.
        mHeaderBar    = activity instanceof HeaderBarHost ? (HeaderBarHost) activity : null;
        mFragmentHost = activity instanceof FragmentHost  ? (FragmentHost)  activity : null;

        mActivity = activity;
        mAgent    = agent;
    }

    /**
     * After a successful check with a positive count, CheckVungleTask calls back into this method,
     * which then takes the first branch. A zero count ends with a toast, so the calls do not loop.
     */
    public void playAd() {
        if (bonusAvailable()) {
            mPub.playAd();
        } else {
            // A pending check is cancelled so that only one count request is active at a time.
            if (mCheckVungleTask != null)
                mCheckVungleTask.cancel(true);

            mCheckVungleTask = new CheckVungleTask(this);
            mCheckVungleTask.execute();
        }
    }

    private boolean bonusAvailable() {
        return mVunglesRemain > 0;
    }

    public void onResume() {
        mPub.onResume();
    }

    public void onPause() {
        mPub.onPause();
    }

    private void setBonusesCount(int count) {
        mVunglesRemain = count;
    }

    private void decreaseBonusCount() {
        --mVunglesRemain;
    }

    /**
     * This returns null when there is no FragmentHost. Callers skip the refresh indicator in that
     * case.
     */
    private OffersFragment getOffersFragment() {
        return mFragmentHost != null ? mFragmentHost.getCurrentFragment(OffersFragment.class)
                                     : null;
    }
}
