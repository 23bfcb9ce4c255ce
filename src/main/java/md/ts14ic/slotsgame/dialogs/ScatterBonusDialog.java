/*
 * Shows a gold bonus amount in a dialog with a transparent background. The builder supplies the
 * context and the amount, and onCreate formats the amount into the text view using the gold bonus
 * string. setGoldAmount later rewrites that text using the treasure scatter format instead.
 */
package md.ts14ic.slotsgame.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import md.ts14ic.slotsgame.R;

public class ScatterBonusDialog extends AppCompatDialog {

    public static class Builder {
        private Context mContext;
        /**
         * This stays 0 if gold() is never called.
         */
        private int mGoldAmount;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder gold(int goldAmount) {
            mGoldAmount = goldAmount;
            return this;
        }

        public ScatterBonusDialog build() {
            return new ScatterBonusDialog(this);
        }
    }

    private TextView mGoldText;
    private int mGoldAmount;

    private ScatterBonusDialog(Builder builder) {
        super(builder.mContext);

        mGoldAmount = builder.mGoldAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_scatter_bonus);

        mGoldText = (TextView) findViewById(R.id.text_scatter);

        // The format argument is the amount copied from the builder when the dialog was
        // constructed.
        String text = getContext().getResources().getString(R.string.gold_bonus_fmt, mGoldAmount);
        mGoldText.setText(text);
    }

    /**
     * This relies on the text view found in onCreate, so call it only after the dialog has been
     * created. It changes only the displayed text and leaves mGoldAmount unchanged.
     */
    public void setGoldAmount(int goldAmount) {
        String text = getContext().getResources().getString(R.string.treasure_scatter_fmt, goldAmount);
        mGoldText.setText(text);
    }
}
