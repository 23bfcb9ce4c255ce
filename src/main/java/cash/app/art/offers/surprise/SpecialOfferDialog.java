/*
 * Shows one PromoteApp as a title-less dialog with a transparent window. onCreate inflates the
 * layout and binds the annotated views. It then fills in the icon (loaded through Glide), the
 * title, the reward text and the instructions. The install button opens the app with a request
 * code, and the cancel button dismisses the dialog.
 */
package cash.app.art.offers.surprise;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.common.Constants;

import com.bumptech.glide.Glide;

import org.welnodex.PromoteApp;

public class SpecialOfferDialog extends Dialog {
    private Context mContext;
    private PromoteApp mApp;

    @BindView(R.id.text_title) TextView mAppTitle;
    @BindView(R.id.image_app_icon) ImageView mAppIcon;
    @BindView(R.id.text_reward) TextView mAppReward;
    @BindView(R.id.text_instructions) TextView mAppInstructions;
    @BindView(R.id.btn_install) View mInstallButton;
    @BindView(R.id.btn_cancel) View mCancelButton;


    public SpecialOfferDialog(Context context, PromoteApp app) {
        super(context);

        mContext = context;
        mApp = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window wnd = getWindow();

        if (wnd != null)
            wnd.setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.dialog_special_offer);
        // Binding must follow setContentView, because the views it looks up only exist once the
        // layout is inflated.
        ButterKnife.bind(this);

        Glide.with(getContext())
             .load(mApp.getIcon())
                .into(mAppIcon);

        mAppTitle.setText(mApp.getTitle());
        // The app's points value is formatted into the special_offer_reward_fmt string resource.
        mAppReward.setText(getContext().getString(R.string.special_offer_reward_fmt, mApp.getPoints()));
        mAppInstructions.setText(mApp.getInstructions());
    }

    @OnClick(R.id.btn_install) void onInstallButtonClick() {
        // This passes the context given to the constructor rather than the dialog's own
        // getContext(), together with the SPECIAL_OFFER_OPEN_INTENT request code. This handler
        // does not dismiss the dialog itself.
        mApp.open(mContext, Constants.requests.SPECIAL_OFFER_OPEN_INTENT, null);
    }

    @OnClick(R.id.btn_cancel) void onCancelButtonClick() {
        dismiss();
    }
}
