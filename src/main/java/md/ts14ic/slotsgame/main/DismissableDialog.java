/*
 * Wraps an Android Dialog as a Dismissable, so dismissing it passes the wrapped dialog to
 * Dialogs.dismissIfNotNull.
 */
package md.ts14ic.slotsgame.main;

import android.app.Dialog;

import md.ts14ic.slotsgame.dialogs.Dialogs;
import md.ts14ic.slotsgame.utils.Dismissable;

class DismissableDialog implements Dismissable {

    private Dialog mDialog;

    DismissableDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void dismiss() {
        Dialogs.dismissIfNotNull(mDialog);
    }
}
