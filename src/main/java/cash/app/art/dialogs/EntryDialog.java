package cash.app.art.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Views;

/**
 * A dialog with a text entry field along with a "Submit" button and a "Cancel" button.
 *
 */
public class EntryDialog extends Dialog {
    // The listener that's called when the user taps Submit
    public interface OnSubmitListener {
        void run(String entryValue);
    }

    // The listener that's called when the user taps Cancel
    public interface OnCancelListener {
        void run();
    }

    private int mDescStrId;
    private int mSubmitStrId;
    private int mCancelStrId;
    private OnSubmitListener mOnSubmitListener;
    private OnCancelListener mOnCancelListener;
    private int mMinHeight;

    /**
     * Binds the 'Submit' button.
     */
    @BindView(R.id.btn_submit)
    Button mSubmitButton;

    /**
     * Binds the 'Cancel' button.
     */
    @BindView(R.id.btn_cancel)
    Button mCancelButton;

    /**
     * Binds the description text view.
     */
    @BindView(R.id.text_description)
    TextView mDescriptionText;

    /**
     * Binds the entry edit field.
     */
    @BindView(R.id.edit_entry)
    EditText mEntryEdit;

    /**
     * Sets up the dialog with a context, a description string ID, and the resources for the buttons;
     * instances of this class should only be created with {@link Builder}.
     */
    private EntryDialog(Builder builder) {
        super(builder.mContext);
        mOnSubmitListener = builder.mOnSubmitListener;
        mOnCancelListener = builder.mOnCancelListener;
        mDescStrId = builder.mDescStrId;
        mSubmitStrId = builder.mSubmitStrId;
        mCancelStrId = builder.mCancelStrId;
        mMinHeight = builder.mMinHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_entry);
        // Binding has to follow setContentView; until then every @BindView field below is null.
        ButterKnife.bind(this);
        Views.setElevation(mSubmitButton);
        Views.setElevation(mCancelButton);
        // Unlike the button ids, the description id is never checked for 0, so it must name a real
        // string resource or setText throws.
        mDescriptionText.setText(mDescStrId);

        // Set the button text values
        setButtonTextIfPresent(mSubmitButton, mSubmitStrId);
        setButtonTextIfPresent(mCancelButton, mCancelStrId);

        // Set the minimum height of the entry field
        setEntryMinHeight();

        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnSubmitListener != null) {
                    // The text is read before dismiss(), so the listener receives exactly what was
                    // in the field at the moment of the tap.
                    mOnSubmitListener.run(mEntryEdit.getText().toString());
                }
                // The dialog closes on every tap, whether or not a listener was set.
                dismiss();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.run();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show(), so a reused instance always opens with an empty field
        // instead of the previous entry.
        mEntryEdit.setText("");
    }

    /**
     * A string id of 0 means "not set" (the Builder default), and the button keeps the text from
     * the layout.
     */
    private static void setButtonTextIfPresent(Button button, @StringRes int strId) {
        if (strId != 0) {
            button.setText(strId);
        }
    }

    /**
     * mMinHeight is in dp; 0 or a negative value leaves the layout's minimum height as it is.
     */
    private void setEntryMinHeight() {
        if (mMinHeight > 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // dp to pixels, truncated: 48 dp at density 2.0 gives 96 px, and 45 dp at density 1.5
            // gives 67.5, stored as 67.
            mEntryEdit.setMinHeight((int)(mMinHeight * metrics.density));
        }
    }

    /**
     * Builder for the dialog to set all the relevant fields before building.
     */
    public static class Builder {
        private Context mContext;
        private int mDescStrId;
        private int mSubmitStrId;
        private int mCancelStrId;
        private OnSubmitListener mOnSubmitListener;
        private OnCancelListener mOnCancelListener;
        /**
         * Any field that is never set stays 0 or null; onCreate treats these as "use the layout
         * default" or "no listener".
         */
        private int mMinHeight;

        /**
         * Default constructor with context and a resource ID for the description.
         */
        public Builder(Context context, @StringRes int descriptionResId) {
            mContext = context;
            mDescStrId = descriptionResId;
        }

        /**
         * Sets "Submit" text for the submit button.
         */
        public Builder withSubmitText(@StringRes int submitStrId) {
            mSubmitStrId = submitStrId;
            return this;
        }

        /**
         * Sets "Cancel" text for the cancel button.
         */
        public Builder withCancelText(@StringRes int cancelStrId) {
            mCancelStrId = cancelStrId;
            return this;
        }

        /**
         * Sets a listener that is called when the submit button is tapped.
         */
        public Builder onSubmit(OnSubmitListener listener) {
            mOnSubmitListener = listener;
            return this;
        }

        /**
         * Sets a listener that is called when the cancel button is tapped.
         */
        public Builder onCancel(OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        /**
         * Sets the minimum height for the entry field.
         */
        public Builder minHeight(int heightDp) {
            // The value is in dp and is converted to pixels only when the dialog is created.
            mMinHeight = heightDp;
            return this;
        }

        /**
         * Builds the configured entry dialog.
         */
        public EntryDialog build() {
            return new EntryDialog(this);
        }
    }

}
