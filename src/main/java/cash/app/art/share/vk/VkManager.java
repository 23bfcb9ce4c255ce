/*
 * Shares a referral message with a link through the VK SDK dialog, logging the user in first when
 * there is no session. share remembers the referral id; if the user is not logged in, it starts
 * login with wall and photos permissions and returns. The login result comes back through
 * onActivityResult, whose success path calls share again with the stored id, and this time the
 * dialog is reached. A completed post runs the caller's listener, while cancel and error are
 * ignored. The bonus flag is only stored for callers.
 */
package cash.app.art.share.vk;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cash.app.art.R;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

public class VkManager {

    private Runnable mOnSuccessListener;

    private boolean mBonusAvailable;

    private AppCompatActivity mActivity;

    private String mInviteCode;

    public VkManager(AppCompatActivity activity, Runnable onSuccessListener) {
        mActivity = activity;
        mOnSuccessListener = onSuccessListener;
    }

    /**
     * Returns whether the VK SDK recognised and handled this result. The host activity must
     * forward its results here, or the share that follows login never happens.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // User passed Authorization
                share(mInviteCode);
            }

            @Override
            public void onError(VKError error) {
                // User didn't pass Authorization
            }
        });
    }

    public void setBonusAvailability(boolean bonusAvailability) {
        mBonusAvailable = bonusAvailability;
    }

    public boolean isBonusAvailable() {
        return mBonusAvailable;
    }

    public void share(String referralId) {
        // Stored before the login check so that the login callback can resume the share with the
        // same id.
        mInviteCode = referralId;
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(mActivity, "wall", "photos");
        } else {
            VKShareDialogBuilder dialogBuilder = new VKShareDialogBuilder();
            dialogBuilder.setAttachmentLink(mActivity.getString(R.string.share_link_title), mActivity.getString(R.string.share_link));
            dialogBuilder.setText(mActivity.getString(R.string.share_message, referralId));
            dialogBuilder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                    mOnSuccessListener.run();
                }

                @Override
                public void onVkShareCancel() {
                    // canceled sharing
                }

                @Override
                public void onVkShareError(VKError error) {
                    // error happened
                }
            });
            dialogBuilder.show(mActivity.getSupportFragmentManager(), "VK Share Dialog");
        }
    }
}
