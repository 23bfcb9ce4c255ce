package cash.app.art.share.gplus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cash.app.art.R;
import cash.app.art.common.Constants;

import com.google.android.gms.plus.PlusShare;

public class GplusManager {

    private boolean mIsBonusAvailable = false;

    private Activity mActivity;

    private Runnable mOnSuccessListener;

    public GplusManager(Activity activity, Runnable onSuccessListener) {
        mActivity = activity;
        mOnSuccessListener = onSuccessListener;
    }

    public boolean isBonusAvailable() {
        return mIsBonusAvailable;
    }

    public void setBonusAvailability(boolean bonusAvailability) {
        mIsBonusAvailable = bonusAvailability;
    }

    /**
     * The request code must match the one used in share(). The result counts as handled even when the
     * share was not confirmed, but the listener runs only for RESULT_OK.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {
        if (requestCode == Constants.requests.GPLUS_SHARE_INTENT) {
            // shared successfully
            if (resultCode == Activity.RESULT_OK) {
                mOnSuccessListener.run();
            }
            return true;
        }
        return false;
    }

    public void share(String referralId) {
        Intent shareIntent = new PlusShare.Builder(mActivity)
                .setType("text/plain")
                .setText(mActivity.getString(R.string.share_message, referralId))
                .setContentUrl(Uri.parse(mActivity.getString(R.string.share_link)))
                .getIntent();
        // The outcome arrives in the host activity's onActivityResult, which must pass it to this
        // manager.
        mActivity.startActivityForResult(shareIntent, Constants.requests.GPLUS_SHARE_INTENT);
    }
}
