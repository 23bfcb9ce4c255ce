/*
 * Dialog that shows the dialog_loading layout and that the user may cancel.
 */
package md.ts14ic.slotsgame.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import md.ts14ic.slotsgame.R;

/**
 * Cancelable dialog that shows a plain loading message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialogs.onCreate runs before setContentView, so anything it does happens before the
        // layout is set.
        Dialogs.onCreate(this);
        setContentView(R.layout.dialog_loading);
    }
}
