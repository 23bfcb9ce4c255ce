/*
 * A dialog that cannot be cancelled, with two buttons: close and update. Update opens the app's
 * store page when some activity can handle the market link, and both buttons dismiss the dialog.
 */
package cash.app.art.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;

class PleaseUpdateDialog extends Dialog {

    PleaseUpdateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_update);
        // Binding must come after setContentView, because the click handlers attach to views in
        // the inflated layout.
        ButterKnife.bind(this);

        // Back presses and outside taps leave the dialog up, so only the two buttons close it.
        setCancelable(false);
    }

    @OnClick(R.id.btn_close)
    void onCloseClick() {
        dismiss();
    }

    @OnClick(R.id.btn_update)
    void onUpdateClick() {
        Intent marketPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cash.app.art"));
        // startActivity would throw when no app handles market links, so the launch is skipped in
        // that case and the dialog still closes.
        if (marketPageIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(marketPageIntent);
        }
        dismiss();
    }
}
