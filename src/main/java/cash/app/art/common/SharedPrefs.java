/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context. Each
 * getter looks up one fixed key and returns a default when the key is absent: null for strings,
 * false for flags, and the caller's values for the saved position. Each setter passes a small
 * EditAction to editPreference. That method opens an editor, lets the action put its values and
 * commits them synchronously, so a getter called right after a setter sees the new value.
 */
package cash.app.art.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public abstract class SharedPrefs {

    /**
     * The keys are private, so all access goes through the typed methods below. Changing a key
     * string leaves values saved under the old key unread.
     */
    private final static String LOGIN_USERNAME = "login_username";
    private final static String IS_APP_RATED = "is_app_rated";
    private final static String BOOSTER_ENABLED = "booster_enabled";
    private final static String ROOMBA_SAVED_X = "roomba_saved_posx";
    private final static String ROOMBA_SAVED_Y = "roomba_saved_posy";
    private static final String LOCKSCREEN_ENABLED = "lockscreen_enabled";
    private static final String CHAT_POPUP_SEEN = "chat_popup_seen";
    private static final String LOGIN_TOKEN = "login_token";

    public static String getUsername(@NonNull Context context) {
        return getPreferences(context)
                .getString(LOGIN_USERNAME, null);
    }

    public static boolean isAppRated(@NonNull Context context) {
        return getPreferences(context)
                .getBoolean(IS_APP_RATED, false);
    }

    public static boolean isBoosterEnabled(@NonNull Context context) {
        return getPreferences(context)
                .getBoolean(BOOSTER_ENABLED, false);
    }

    /**
     * Each coordinate falls back on its own, so a stored x with no stored y yields (x, defaultY).
     */
    public static Point getRoombaPosition(@NonNull Context context, int defaultX, int defaultY) {
        Point point = new Point();
        SharedPreferences prefs = getPreferences(context);
        point.x = prefs.getInt(ROOMBA_SAVED_X, defaultX);
        point.y = prefs.getInt(ROOMBA_SAVED_Y, defaultY);
        return point;
    }

    public static boolean isLockscreenEnabled(@NonNull Context context) {
        return getPreferences(context)
                .getBoolean(LOCKSCREEN_ENABLED, false);
    }

    public static boolean isChatPopupSeen(@NonNull Context context) {
        return getPreferences(context)
                .getBoolean(CHAT_POPUP_SEEN, false);
    }

    public static String getLoginToken(@NonNull Context context) {
        return getPreferences(context)
                .getString(LOGIN_TOKEN, null);
    }

    public static void setAppRated(@NonNull Context context, final boolean appRated) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putBoolean(IS_APP_RATED, appRated);
            }
        });
    }

    /**
     * Android treats a null value in putString as removing the key, so passing null makes
     * getUsername return null again.
     */
    public static void setUsername(@NonNull Context context, final String name) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putString(LOGIN_USERNAME, name);
            }
        });
    }

    public static void setBoosterEnabled(@NonNull Context context, final boolean boosterEnabled) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putBoolean(BOOSTER_ENABLED, boosterEnabled);
            }
        });
    }

    public static void setRoombaPosition(@NonNull Context context, final int x, final int y) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putInt(ROOMBA_SAVED_X, x);
                // Both coordinates go through one editor and one commit, so they are saved
                // together.
                edit.putInt(ROOMBA_SAVED_Y, y);
            }
        });
    }

    public static void setLockscreenEnabled(@NonNull Context context, final boolean enabled) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putBoolean(LOCKSCREEN_ENABLED, enabled);
            }
        });
    }

    public static void setChatPopupSeen(@NonNull Context context, final boolean seen) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putBoolean(CHAT_POPUP_SEEN, seen);
            }
        });
    }

    public static void setLoginToken(@NonNull Context context, final String token) {
        editPreference(context, new EditAction() {
            @Override
            public void editPreference(SharedPreferences.Editor edit) {
                edit.putString(LOGIN_TOKEN, token);
            }
        });
    }

    /**
     * getPreferences and editPreference use the same default preferences, so reads and writes
     * share one store.
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes to disk on the calling thread and blocks until the write is done, which is why
     * the lint check preferring apply is suppressed. Its boolean result is not passed back to
     * setters.
     */
    @SuppressLint("ApplySharedPref")
    private static void editPreference(@NonNull Context context, EditAction editAction) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editAction.editPreference(edit);
        edit.commit();
    }

    /**
     * Only puts values into the editor it is given; committing is left to editPreference.
     */
    private interface EditAction {
        void editPreference(SharedPreferences.Editor edit);
    }
}
