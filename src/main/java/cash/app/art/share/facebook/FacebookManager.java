/*
 * Wraps the Facebook SDK share dialog so an activity can post a referral link and learn when the
 * post succeeded. The constructor connects the dialog to a callback manager, and the host activity
 * must pass its results to onActivityResult, or the success callback never fires. share builds the
 * link content from string resources and shows the dialog. Only a reported success runs the
 * caller's listener. The bonus flag is plain state kept for callers and is not read by the sharing
 * code.
 */
package cash.app.art.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cash.app.art.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookManager {

    /**
     * Receives the activity results forwarded through onActivityResult and routes them to the
     * callback registered on the dialog.
     */
    private CallbackManager mCallbackManager;

    private Activity mActivity;

    private ShareDialog mShareDialog;

    private boolean mBonusAvailable = false;

    public FacebookManager(Activity activity, final Runnable onSuccessListener) {
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onSuccessListener.run();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        mActivity = activity;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setBonusAvailability(boolean bonusAvailability) {
        mBonusAvailable = bonusAvailability;
    }

    public boolean isBonusAvailable() {
        return mBonusAvailable;
    }

    public void share(String referralId) {
        // When the dialog cannot present link content, nothing is shown and the success listener
        // never runs.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("iTop Free Mobile Recharge")
                    .setContentDescription(mActivity.getString(R.string.share_message, referralId))
                    .setContentUrl(Uri.parse(mActivity.getString(R.string.share_link)))
                    .build();
            mShareDialog.show(linkContent);
        }
    }
}
