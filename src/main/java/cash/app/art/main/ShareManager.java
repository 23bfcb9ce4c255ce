/*
 * Connects the VK, Facebook and Google+ share managers to the server's profile script. Each
 * platform manager gets a runnable that, when it runs, posts a "share" action tagged with that
 * platform. UpdateShareInfoTask fetches the invite code and the per-platform bonus flags. It
 * stores the code here for shareOn, pushes the flags into the platform managers and refreshes a
 * ShareFragment if one is shown. Until the first successful update the invite code is the empty
 * string.
 */
package cash.app.art.main;

import android.content.Intent;
import android.widget.Toast;

import cash.app.art.R;
import cash.app.art.common.Optional;
import cash.app.art.common.Toasts;
import cash.app.art.frontend.PostTask;
import cash.app.art.share.ISocialSharer;
import cash.app.art.share.ShareFragment;
import cash.app.art.share.facebook.FacebookManager;
import cash.app.art.share.gplus.GplusManager;
import cash.app.art.share.vk.VkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ShareManager implements ISocialSharer {
    private VkManager mVk;
    private FacebookManager mFacebook;
    private GplusManager mGplus;
    /**
     * Replaced only by a successful UpdateShareInfoTask; shareOn passes whatever value is current.
     */
    private String mInviteCode = "";
    private MainActivity mActivity;
    /**
     * Holds only the latest task; starting a new share does not cancel an earlier one.
     */
    private ShareTask mShareTask;
    private UpdateShareInfoTask mUpdateShareInfoTask;

    ShareManager(MainActivity activity) {
        mFacebook = new FacebookManager(activity, newShareRunnable("facebook"));
        mVk = new VkManager(activity, newShareRunnable("vk"));
        mGplus = new GplusManager(activity, newShareRunnable("gplus"));
        mActivity = activity;
    }

    /**
     * A new ShareTask is built on each run, so every completed share posts its own request. The
     * where value is the tag sent to the server: "gplus" for Google+, distinct from the
     * "googleplus" key used by the methods below.
     */
    private Runnable newShareRunnable(final String where) {
        return new Runnable() {
            @Override
            public void run() {
                mShareTask = new ShareTask(mActivity, where);
                mShareTask.execute();
            }
        };
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The || chain stops at the first manager that claims the result, trying Google+, then VK,
        // then Facebook. Google+ is not given the data intent.
        return  mGplus.onActivityResult(requestCode, resultCode) ||
                mVk.onActivityResult(requestCode, resultCode, data) ||
                mFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isShareBonusAvailableFor(String media) {
        boolean isAvailable;

        // Unknown media strings report no bonus.
        switch (media) {
            case "vk":
                isAvailable = mVk.isBonusAvailable();
                break;
            case "facebook":
                isAvailable = mFacebook.isBonusAvailable();
                break;
            case "googleplus":
                isAvailable = mGplus.isBonusAvailable();
                break;
            default:
                isAvailable = false;
        }

        return isAvailable;
    }

    @Override
    public void shareOn(String media) {
        switch(media) {
            case "vk":
                mVk.share(mInviteCode);
                break;
            case "facebook":
                mFacebook.share(mInviteCode);
                break;
            case "googleplus":
                mGplus.share(mInviteCode);
                break;
            default:
                Toast.makeText(mActivity, R.string.not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateShareBonusInfo() {
        // The earlier task is cancelled first, so only the newest update request is kept running.
        if (mUpdateShareInfoTask != null) {
            mUpdateShareInfoTask.cancel(true);
        }
        mUpdateShareInfoTask = new UpdateShareInfoTask(this);
        mUpdateShareInfoTask.execute();
    }

    @Override
    public void stopUpdatingShareBonusInfo() {
        if (mUpdateShareInfoTask != null) {
            mUpdateShareInfoTask.cancel(true);
            mUpdateShareInfoTask = null;
        }
    }

    private static class ShareTask extends PostTask<Void, MainActivity> {
        /**
         * Filled by processResponse on success and applied in onSuccess.
         */
        private int newBalance;
        private Optional<String> mComment = Optional.empty();
        private String mWhere;

        ShareTask(MainActivity activity, String where) {
            super("scripts/profile.php", activity.getAgent(), activity);
            mWhere = where;
        }

        @Override
        protected void onSuccess(MainActivity activity) {
            Toast.makeText(activity, R.string.thank_you_for_sharing, Toast.LENGTH_SHORT).show();
            activity.setBalance(newBalance);
            // Share info is fetched again after a bonus so that the flags and icons reflect the
            // used bonus.
            activity.updateShareBonusInfo();
        }

        @Override
        protected void onFailure(MainActivity activity) {
            // A failure with no stored comment shows nothing. Known comments map to specific
            // messages, and any other comment to a generic one.
            if (mComment.isPresent()) {
                switch(mComment.get()) {
                    case "share_bonus_taken_already":
                        Toasts.showShort(activity, R.string.you_get_a_bonus_only_once_a_week);
                        break;
                    case "do_some_welnodex":
                        Toasts.showShort(activity, R.string.share_unavailable_do_welnodex);
                        break;
                    default:
                        Toasts.showShort(activity, R.string.something_went_wrong);
                }
            }
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "share");
            params.put("where", mWhere);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            // org.json getters throw JSONException when a key is missing, so a success reply must
            // carry balance and a failure reply must carry comment.
            boolean success = response.getBoolean("success");

            if (success) {
                newBalance = response.getInt("balance");
            } else {
                mComment = Optional.of(response.getString("comment"));
            }

            return success;
        }
    }

    private static class UpdateShareInfoTask extends PostTask<Void, ShareManager> {
        /**
         * Stays empty unless the response succeeds, so onFinish leaves the previous invite code in
         * place after a failed update.
         */
        private Optional<String> mInviteCode = Optional.empty();
        private Optional<String> mComment = Optional.empty();

        /**
         * These default to false. If processResponse does not reach the success branch, onFinish
         * therefore marks every platform's bonus as unavailable.
         */
        private boolean mVkBonusAvailable;
        private boolean mFacebookBonusAvailable;
        private boolean mGplusBonusAvailable;

        UpdateShareInfoTask(ShareManager shareManager) {
            super("scripts/profile.php", shareManager.mActivity.getAgent(), shareManager);
        }

        @Override
        protected void onFinish(ShareManager shareManager) {
            if (mInviteCode.isPresent()) {
                shareManager.mInviteCode = mInviteCode.get();
            }

            shareManager.mVk.setBonusAvailability(mVkBonusAvailable);
            shareManager.mFacebook.setBonusAvailability(mFacebookBonusAvailable);
            shareManager.mGplus.setBonusAvailability(mGplusBonusAvailable);

            // The share screen may no longer be shown
            ShareFragment fragment = shareManager.mActivity.getCurrentFragment(ShareFragment.class);
            if (fragment != null) {
                fragment.updateIcons();
            }
        }

        @Override
        protected void onFailure(ShareManager shareManager) {
            // Only the WelnoDex requirement is reported to the user; other failure comments are
            // ignored.
            if (mComment.isPresent()) {
                switch(mComment.get()) {
                    case "do_some_welnodex":
                        Toasts.showShort(shareManager.mActivity, R.string.share_unavailable_do_welnodex);
                        break;
                    default:
                }
            }
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_share_info");
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");

            if (success) {
                // On success all four keys are required, and the flags are read from the
                // "facebook", "vk" and "gplus" keys.
                mInviteCode = Optional.of(response.getString("invite_code"));
                mFacebookBonusAvailable = response.getBoolean("facebook");
                mVkBonusAvailable = response.getBoolean("vk");
                mGplusBonusAvailable = response.getBoolean("gplus");
            } else {
                mComment = Optional.of(response.getString("comment"));
            }

            return success;
        }
    }
}
