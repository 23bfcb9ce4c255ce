/*
 * Prompts the user to pick one integer from an evenly spaced range in a spinner. The builder
 * collects the context, listener, bounds and step, and the dialog copies them when it is
 * constructed. onCreate fills the spinner. OK passes the chosen number to the listener and closes
 * the dialog, and Cancel only closes it.
 */
package md.ts14ic.slotsgame.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.R;

public class NumberPromptDialog extends AppCompatDialog {

    public interface Listener {
        void onNumberSelected(int number);
    }

    public static class Builder {
        private Context mContext;
        private Listener mListener;
        /**
         * With these defaults the spinner offers 0 through 10 in steps of 1.
         */
        private int mMin = 0;
        private int mMax = 10;
        private int mStep = 1;

        public Builder(Context context, Listener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder min(int min) {
            mMin = min;
            return this;
        }

        public Builder max(int max) {
            mMax = max;
            return this;
        }

        public Builder step(int step) {
            mStep = step;
            return this;
        }

        public NumberPromptDialog build() {
            return new NumberPromptDialog(this);
        }
    }

    private final int mMax;
    private final int mMin;
    private final int mStep;
    private AppCompatSpinner mSpinner;
    private final Listener mListener;

    /**
     * Instances are created only through Builder.build, which passes all settings in.
     */
    private NumberPromptDialog(Builder builder) {
        super(builder.mContext);

        mMax = builder.mMax;
        mMin = builder.mMin;
        mStep = builder.mStep;
        mListener = builder.mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_number_prompt);

        mSpinner = (AppCompatSpinner) findViewById(R.id.spinner);

        List<String> values = new ArrayList<>();
        // Both bounds are inclusive, but the last entry is the largest min plus a multiple of step
        // that does not exceed max. For example, min 0, max 10 and step 3 give 0, 3, 6 and 9. If
        // min is greater than max, the list is empty.
        for (int i = mMin; i <= mMax; i += mStep) {
            values.add(String.valueOf(i));
        }

        // Usual creating and assigning ArrayAdapter to Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        mSpinner.setAdapter(adapter);

        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner holds decimal strings, so the selection is parsed back into an int.
                String valueString = mSpinner.getSelectedItem().toString();
                // The listener is called without a null check, so the builder must be given a
                // non-null listener.
                mListener.onNumberSelected(Integer.valueOf(valueString));
                dismiss();
            }
        });

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
