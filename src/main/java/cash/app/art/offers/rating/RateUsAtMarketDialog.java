/*
 * Asks the user to rate the app on the market. OK records the app as rated in shared preferences,
 * runs the caller's callback, and opens the app's market page. Any other button only closes the
 * dialog, and every click ends by dismissing it.
 */
package cash.app.art.offers.rating;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;

public class RateUsAtMarketDialog extends Dialog implements View.OnClickListener {

    private Runnable mOnOkClickedRunnable;

    public RateUsAtMarketDialog(Context context, Runnable onOkClicked) {
        super(context);
        mOnOkClickedRunnable = onOkClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_rate_us_at_market);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onClick(View v) {
        // Only btn_ok has a case; btn_no falls through to dismiss with nothing else done.
        switch (v.getId()) {
            case R.id.btn_ok:
                // Saved before the callback and the market launch, so the app counts as rated even
                // when no app opens the link.
                SharedPrefs.setAppRated(getContext(), true);

                if (mOnOkClickedRunnable != null)
                    mOnOkClickedRunnable.run();

                final Intent marketPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cash.app.art"));
                try {
                    // Throws ActivityNotFoundException when no installed app handles market links;
                    // the catch below absorbs it.
                    getContext().startActivity(marketPageIntent);
                } catch (ActivityNotFoundException e) {
                    // No app handles market links; the dialog just closes.
                }
                break;
        }

        dismiss();
    }
}
