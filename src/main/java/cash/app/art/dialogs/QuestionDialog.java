package cash.app.art.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Views;

/**
 * A dialog with a question and two buttons - yes and no.
 *
 */
public class QuestionDialog extends Dialog {
    // The listener that's called when the user taps YES
    public interface OnYesListener {
        void run();
    }

    // The listener that's called when the user taps NO
    public interface OnNoListener {
        void run();
    }

    private int mQuestionStrId;
    private int mYesStrId;
    private int mNoStrId;
    private OnYesListener mOnYesListener;
    private OnNoListener mOnNoListener;

    /**
     * Binds the 'Yes' button.
     */
    @BindView(R.id.btn_yes)
    Button mYesButton;

    /**
     * Binds the 'No' button.
     */
    @BindView(R.id.btn_no)
    Button mNoButton;

    /**
     * Binds the question text view.
     */
    @BindView(R.id.text_question)
    TextView mQuestionText;

    /**
     * Sets up the dialog with a context, a question string ID, and the resources for the buttons;
     * instances of this class should only be created with {@link Builder}.
     */
    private QuestionDialog(Builder builder) {
        super(builder.mContext);
        mOnYesListener = builder.mOnYesListener;
        mOnNoListener = builder.mOnNoListener;
        mQuestionStrId = builder.mQuestionStrId;
        mYesStrId = builder.mYesStrId;
        mNoStrId = builder.mNoStrId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_question);
        // Binding must follow setContentView; the buttons and question text are null until then.
        ButterKnife.bind(this);

        Views.setElevation(mYesButton);
        Views.setElevation(mNoButton);
        // The question id is not checked for 0 like the button ids are, so it must name a real
        // string resource.
        mQuestionText.setText(mQuestionStrId);

        // Set the button text values
        setButtonTextIfPresent(mYesButton, mYesStrId);
        // A 0 id leaves the layout's own label, so withYesText and withNoText are optional.
        setButtonTextIfPresent(mNoButton, mNoStrId);

        mYesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both listeners are optional; a null one is skipped and the tap only dismisses.
                if (mOnYesListener != null) {
                    mOnYesListener.run();
                }
                // dismiss() follows the listener on both buttons, so either answer always closes
                // the dialog.
                dismiss();
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnNoListener != null) {
                    mOnNoListener.run();
                }
                dismiss();
            }
        });
    }

    /**
     * 0 is the Builder default and means "keep the layout's text".
     */
    private static void setButtonTextIfPresent(Button button, @StringRes int strId) {
        if (strId != 0) {
            button.setText(strId);
        }
    }

    /**
     * Builder for the dialog to set all the relevant fields before building.
     */
    public static class Builder {
        private Context mContext;
        private int mQuestionStrId;
        private int mYesStrId;
        private int mNoStrId;
        private OnYesListener mOnYesListener;
        private OnNoListener mOnNoListener;

        /**
         * Default constructor with context and a resource ID for the question.
         */
        public Builder(Context context, @StringRes int questionStrId) {
            mContext = context;
            mQuestionStrId = questionStrId;
        }

        /**
         * Sets "Yes" text for the yes button.
         */
        public Builder withYesText(@StringRes int yesStrId) {
            mYesStrId = yesStrId;
            return this;
        }

        /**
         * Sets "No" text for the no button.
         */
        public Builder withNoText(@StringRes int noStrId) {
            mNoStrId = noStrId;
            return this;
        }

        /**
         * Sets a listener that is called when the Yes button is tapped.
         */
        public Builder onYes(OnYesListener listener) {
            mOnYesListener = listener;
            return this;
        }

        /**
         * Sets a listener that is called when the No button is tapped.
         */
        public Builder onNo(OnNoListener listener) {
            mOnNoListener = listener;
            return this;
        }

        /**
         * Builds the configured question dialog.
         */
        public QuestionDialog build() {
            return new QuestionDialog(this);
        }
    }

}
