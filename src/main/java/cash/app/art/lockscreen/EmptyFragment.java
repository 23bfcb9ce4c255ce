/*
 * newInstance takes no arguments and returns a new fragment on each call, so every page gets its
 * own instance.
 */
package cash.app.art.lockscreen;

import android.support.v4.app.Fragment;

/**
 * Blank side page of the lock screen pager. It has no view, so only the wallpaper shows.
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }
}
