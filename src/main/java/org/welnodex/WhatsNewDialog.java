/*
 * Shows a one-time, non-cancelable notice about offers with a usage requirement, then calls back.
 * The show_what_is_new_dialog flag in the shared install preferences reads true until OK is
 * pressed, so the notice appears again on every call until then. The callback runs at once, with
 * no dialog, when the flag is false or the usage access state is 3.
 */
package org.welnodex;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class WhatsNewDialog {
    private static void markWhatsNewShown(Context context) {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next shouldShowWhatsNew call already sees false.
        InstallPrefs.getInstance().getPrefs(context).edit().putBoolean(
                "show_what_is_new_dialog", false).apply();
    }

    private static boolean shouldShowWhatsNew(Context context) {
        return InstallPrefs.getInstance().getPrefs(context).getBoolean(
                "show_what_is_new_dialog", true);
    }

    static void show(final Context ctx, final DoneCallback callback) {
        if (!shouldShowWhatsNew(ctx) || AppUsageHelper.getUsageAccessState(ctx) == 3) {
            callback.onDone();
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(R.string.welnodex_what_new_dialog_title);
        builder.setMessage(R.string.welnodex_what_new_offers_with_usage);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.welnodex_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markWhatsNewShown(ctx);
                callback.onDone();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    interface DoneCallback {
        void onDone();
    }
}
