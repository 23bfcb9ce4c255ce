/*
 * Holds one lazily loaded private SharedPreferences file, rank_installs, through a holder-class
 * singleton that the JVM creates on the first getInstance call. The file is bound on the first
 * getPrefs call using that call's Context; later contexts are ignored.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class InstallPrefs {
    private SharedPreferences prefs;

    public static InstallPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initPrefs(@NonNull Context context) {
        prefs = context.getSharedPreferences("rank_installs", Context.MODE_PRIVATE);
    }

    private InstallPrefs() {
        // Prevent instantiation outside of the singleton
    }

    SharedPreferences getPrefs(@NonNull  Context context) {
        if (null == prefs) {
            initPrefs(context);
        }
        return prefs;
    }

    private static class InstanceHolder {
        static final InstallPrefs INSTANCE =
                new InstallPrefs();
    }
}
