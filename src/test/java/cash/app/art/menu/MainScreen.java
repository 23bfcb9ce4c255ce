/*
 * A logged-in user's main screen in Robolectric, shared by the screen tests: the constructor
 * readies the stubbed host, logs a new session in, starts MainActivity and waits for the balance,
 * so every later call finds a live activity. tapTile opens a menu screen and fragment finds its
 * fragments, even nested pager pages. The static helpers drive gestures, dialogs and toasts on
 * whatever is showing. Every wait goes through await, which fails the test after ten seconds.
 */
package cash.app.art.menu;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.main.MainActivity;
import stubs.host.Host;

import static org.junit.Assert.assertTrue;

/** Test helper: a fresh user on the main screen, which opens on the main menu. */
public class MainScreen {
    /**
     * Adapter positions of the menu tiles, as tapTile takes them; REFERRALS = 4 clicks the fifth
     * laid-out tile.
     */
    public static final int WELNODEX = 0, OFFERS = 1, DAILY = 2, HISTORY = 3, REFERRALS = 4, REWARDS = 5,
            SHARE = 6, NEWS = 7, SUPPORT = 8, SLOTS = 9;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /**
     * Host and session come first so that MainActivity starts with a login token. The constructor
     * returns only once the balance text is non-empty, which is when the first server answer has
     * reached the screen.
     */
    public MainScreen() throws Exception {
        Host.setUp(app);
        TestSession.logIn(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> balance().length() > 0);
    }

    public void tapTile(int position) {
        // The menu list and its rows may not be laid out yet, so each is awaited before use.
        // findViewHolderForAdapterPosition gives null for a row without a view.
        await(() -> activity.findViewById(R.id.recycler_view) != null);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        await(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A condition that never holds lets the 100 ms run out, so the screen the click opens can
        // start before the caller looks at it.
        Host.await(() -> false, 100);
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A fragment the activity holds, the pages of the screens' pagers too. */
    public <T extends Fragment> T fragment(Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first in getFragments order and returns the first instance of the type, or
     * null. Child managers are searched only for fragments that have a host, because
     * getChildFragmentManager throws for a fragment that is not attached.
     */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T page = fragment.getHost() != null ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (page != null) return page;
        }
        return null;
    }

    public String balance() {
        return ((TextView) activity.findViewById(R.id.balance_view)).getText().toString();
    }

    /** Posts an action of profile.php in this user's session. */
    public JSONObject post(String form) throws Exception {
        // The form needs a leading action, as in "action=get_invite_stats". The token read at call
        // time is appended, so a token replaced in SharedPrefs is the one sent.
        return TestSession.post("scripts/profile.php", form + "&token=" + SharedPrefs.getLoginToken(app) + "&version=1");
    }

    /** The user's pull-to-refresh gesture: runs the layout's refresh listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // reads it. A layout without a listener yields null, and the call then throws
        // NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first matches a real pull, so callers can wait for the spinner to
        // stop as the sign that the reload finished.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Types the text into the shown EntryDialog and submits it. */
    public static void enter(String text) {
        // Takes whichever dialog Robolectric saw last, so the entry dialog must already be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_entry)).setText(text);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    public static void awaitToast(String text) {
        // Passes only when the latest toast has exactly this text. A matching toast that is still
        // the latest from an earlier step counts at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void await(BooleanSupplier done) {
        // Fails the test when the condition does not hold within 10000 ms.
        assertTrue(Host.await(done, 10000));
    }
}
