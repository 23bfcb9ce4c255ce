/*
 * Declares one lookup that returns a fragment typed by the class passed in.
 */
package cash.app.art.main;

import android.support.v4.app.Fragment;

public interface FragmentHost {
    <T extends Fragment> T getCurrentFragment(Class<T> clazz);
}
