package cash.app.art.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Views;

/**
 * A dialog with a message and a single button for closing the dialog.
 *
 */
public class InfoDialog extends Dialog {
    // The listener that's called when the user taps OKAY
    public interface OnOkListener {
        void run();
    }

    private int mTextStrId;
    private OnOkListener mOnOkListener;

    /**
     * Binds the 'OK' button.
     */
    @BindView(R.id.btn_ok)
    View mOkButton;

    /**
     * Binds the info text view.
     */
    @BindView(R.id.text_info)
    TextView mInfoText;

    /**
     * Sets up the dialog with a context and a text string ID;
     * instances of this class should only be created with {@link Builder}.
     */
    private InfoDialog(Builder builder) {
        super(builder.mContext);
        mTextStrId = builder.mTextStrId;
        mOnOkListener = builder.mOnOkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like all window features, this must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_info);
        // Binding must follow setContentView; mInfoText and mOkButton stay null until this call.
        ButterKnife.bind(this);
        // The text id is not checked for 0, so it must name a real string resource or setText
        // throws.
        mInfoText.setText(mTextStrId);
        Views.setElevation(mOkButton);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; without one, a tap still closes the dialog.
                if (mOnOkListener != null) {
                    mOnOkListener.run();
                }
                // dismiss() runs after the listener, so the listener sees the dialog while it is
                // still showing.
                dismiss();
            }
        });
    }

    /**
     * Builder for the dialog to set all the relevant fields before building.
     */
    public static class Builder {
        private Context mContext;
        private int mTextStrId;
        private OnOkListener mOnOkListener;

        /**
         * Default constructor with context and a resource ID for the info.
         * Calling {@link #build()} on this object will yield a dialog with only an OK button.
         */
        public Builder(Context context, @StringRes int textStrId) {
            mContext = context;
            mTextStrId = textStrId;
        }

        /**
         * Sets a listener that is called when the OK button is tapped.
         */
        public Builder onOk(OnOkListener listener) {
            mOnOkListener = listener;
            return this;
        }

        /**
         * Builds the configured info dialog.
         */
        public InfoDialog build() {
            return new InfoDialog(this);
        }
    }

}
