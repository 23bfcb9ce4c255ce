/*
 * Static helpers for dialogs: a dismiss that tolerates null, and a window setup that removes the
 * title and makes the background transparent.
 */
package md.ts14ic.slotsgame.dialogs;

import android.app.Dialog;
import android.view.Window;

import md.ts14ic.slotsgame.R;

public final class Dialogs {

    private Dialogs() {
    }

    public static void dismissIfNotNull(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void onCreate(Dialog dialog) {
        // Call this before setContentView, because the platform rejects window feature requests
        // made after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.setBackgroundDrawableResource(R.color.transparent);
        }
    }
}
