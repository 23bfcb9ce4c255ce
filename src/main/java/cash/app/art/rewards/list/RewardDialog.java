/*
 * A modal dialog that asks for the one or two text values needed to claim a reward, showing the
 * reward's icon, title, subtitle and price and the group's instructions. setParameters must be
 * called before the dialog is created, because onCreate reads mRewardItem and mRewardGroup. When
 * the group has no second caption, the second input and its caption are hidden. OK checks that the
 * visible inputs are filled, passes the values with their captions as a RewardInfo to the
 * fragment's getGift, and then dismisses the dialog.
 */
package cash.app.art.rewards.list;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.smartimageview.SmartImageView;

class RewardDialog extends Dialog {

    @BindView(R.id.field1) EditText field1View;
    @BindView(R.id.field2) EditText field2View;

    private RewardItem mRewardItem;
    private RewardGroupItem mRewardGroup;
    private RewardsListFragment mRewardsListFragment;
    /**
     * The fragment's context, captured at construction and used for the validation toasts.
     */
    private Context mContext;

    RewardDialog(RewardsListFragment fragment) {
        super(fragment.getContext());
        mRewardsListFragment = fragment;
        mContext = fragment.getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window feature requests after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_reward);
        // Binds field1View and field2View and attaches the ok and cancel click handlers.
        ButterKnife.bind(this);

        // Back presses and outside taps do not close the dialog; only cancel or a valid OK does.
        setCancelable(false);

        final TextView field1_caption = (TextView) findViewById(R.id.field1_caption);
        final TextView field2_caption = (TextView) findViewById(R.id.field2_caption);

        field1_caption.setText(mRewardGroup.field1);
        // A null field2 means the group needs only one input.
        if (mRewardGroup.field2 != null) field2_caption.setText(mRewardGroup.field2);
        if (mRewardGroup.field2 == null) {
            field2View.setVisibility(View.GONE);
            field2_caption.setVisibility(View.GONE);
        }

        ((SmartImageView) findViewById(R.id.coin_logo)).setImageUrl(mRewardItem.icon);
        ((TextView) findViewById(R.id.r_title)).setText(mRewardItem.title);
        ((TextView) findViewById(R.id.r_subtitle)).setText(mRewardItem.subtitle);
        ((TextView) findViewById(R.id.price)).setText(String.valueOf(mRewardItem.price));
        ((TextView) findViewById(R.id.instructions)).setText(mRewardGroup.info);
    }

    @OnClick(R.id.cancel) void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.ok) void onOkClick() {
        // Empty means length zero, so whitespace alone counts as filled. The second input is
        // checked only while it is visible, that is, only when the group has field2.
        if (field1View.getText().length() < 1) {
            Toast.makeText(mContext, R.string.fill_in_the_fields, Toast.LENGTH_SHORT).show();
        } else if (field2View.getVisibility() == View.VISIBLE && field2View.getText().length() < 1) {
            Toast.makeText(mContext, R.string.fill_in_the_fields, Toast.LENGTH_SHORT).show();
        } else {
            // When the group has no field2, both the second value and its caption are passed as
            // null.
            mRewardsListFragment.getGift(mRewardItem, new RewardInfo(field1View.getText().toString(),
                    mRewardGroup.field1, (mRewardGroup.field2 != null) ? field2View.getText().toString() : null,
                    (mRewardGroup.field2 != null) ? mRewardGroup.field2 : null));
            dismiss();
        }
    }

    /**
     * Must be called before the dialog is shown, since onCreate dereferences both fields.
     */
    void setParameters(RewardItem rewardItem) {
        mRewardItem = rewardItem;
        mRewardGroup = mRewardItem.group;
    }
}
