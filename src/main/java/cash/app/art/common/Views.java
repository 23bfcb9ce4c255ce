/*
 * Sets a view's elevation in pixels through ViewCompat, using 10 when no value is given.
 */
package cash.app.art.common;

import android.support.v4.view.ViewCompat;
import android.view.View;

public abstract class Views {

    private static int ELEVATION = 10;

    public static void setElevation(View view) {
        setElevation(view, ELEVATION);
    }

    public static void setElevation(View view, int value) {
        ViewCompat.setElevation(view, value);
    }
}
