/*
 * Shows a string resource as a toast. The short and long variants pass the matching Toast duration
 * constant to one shared helper.
 */
package cash.app.art.common;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public abstract class Toasts {
    public static void showShort(Context context, @StringRes int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, @StringRes int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * size carries Toast.LENGTH_SHORT or LENGTH_LONG, which is a duration flag rather than a size.
     */
    private static void show(Context context, @StringRes int resId, final int size) {
        Toast.makeText(context, resId, size).show();
    }
}
