/*
 * Tests MainActivity for a user that TestSession has logged in before each test. Covered are the
 * header's title, balance and message icon, navigation through the header buttons, exit and the
 * offline dialog, and the accounts-permission flow. Two timing tests use the balance poll.
 * Balances are checked against replies fetched straight from the server through TestSession.post
 * and formatted with the same string resource, so each comparison is exact text. Robolectric's
 * main looper is moved forward with idleFor, while Host.await gives the background fetches real
 * time to finish.
 */
package cash.app.art.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.dialogs.InfoDialog;
import cash.app.art.dialogs.QuestionDialog;
import cash.app.art.history.HistoryFragment;
import cash.app.art.login.LoginActivity;
import cash.app.art.menu.MainMenuFragment;
import cash.app.art.nointernet.NoInternetDialog;
import cash.app.art.support.SupportFragment;
import stubs.host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long WAIT = 10000;
    /**
     * Single-element array, so it can be compared with a request's permission list as a whole.
     */
    private static final String[] ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Host.setUp(mContext);
        TestSession.logIn(mContext);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The balance the header shows once the day's bonus, credited on the server, is fetched. */
    private String balanceWithTheDailyBonus() throws Exception {
        // The get_daily_bonus call credits the bonus on the server and returns the new balance.
        // Any fetch the activity makes afterwards shows this value, which reveals whether a fetch
        // ran.
        int balance = TestSession.post("scripts/profile.php", "action=get_daily_bonus&version=1&token=" + SharedPrefs.getLoginToken(mContext)).getInt("balance");
        return mContext.getString(R.string.balance_fmt_string, balance);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerShowsTitleAndTheFetchedAccount() throws Exception {
        MainActivity activity = start();
        assertEquals(mContext.getString(R.string.main_menu), activity.mHeaderTitleView.getText().toString());
        // The Play-services check passes (stand-in), so no toast.
        assertFalse(ShadowToast.showedToast(mContext.getString(R.string.this_device_cant_gcm)));

        // The balance view becomes visible and the progress view is hidden only once the first
        // fetch has finished.
        assertTrue(Host.await(() -> activity.mBalanceView.getVisibility() == View.VISIBLE, WAIT));
        assertEquals(View.GONE, activity.mProgressView.getVisibility());
        int balance = TestSession.post("scripts/profile.php", "action=get_balance&version=1&token=" + SharedPrefs.getLoginToken(mContext)).getInt("balance");
        assertEquals(mContext.getString(R.string.balance_fmt_string, balance), activity.mBalanceView.getText().toString());
        // A new user has the welcome message unread.
        assertEquals(View.VISIBLE, activity.newMesssageIcon.getVisibility());
    }

    @Test
    public void rejectedTokenReturnsToLogIn() {
        // A token the server rejects makes the activity finish and start LoginActivity.
        SharedPrefs.setLoginToken(mContext, "unknown");
        MainActivity activity = start();
        assertTrue(Host.await(activity::isFinishing, WAIT));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerButtonsNavigateAndExitAsks() {
        MainActivity activity = start();
        // The balance opens the history screen. The back button returns to the menu, hides itself
        // and restores the menu title.
        click(activity.mBalanceView);
        assertNotNull(activity.getCurrentFragment(HistoryFragment.class));
        click(activity.backBtn);
        assertNotNull(activity.getCurrentFragment(MainMenuFragment.class));
        assertEquals(View.INVISIBLE, activity.backBtn.getVisibility());
        assertEquals(mContext.getString(R.string.main_menu), activity.mHeaderTitleView.getText().toString());

        // The message icon opens SupportFragment on page 1. Back returns to the menu.
        click(activity.newMesssageIcon);
        SupportFragment support = activity.getCurrentFragment(SupportFragment.class);
        assertEquals(1, ((ViewPager) support.getView().findViewById(R.id.pager)).getCurrentItem());
        activity.onBackPressed();
        assertNotNull(activity.getCurrentFragment(MainMenuFragment.class));

        // Exit first shows a QuestionDialog, and only yes finishes the activity.
        click(activity.findViewById(R.id.exit_btn));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof QuestionDialog && question.isShowing());
        click(question.findViewById(R.id.btn_yes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeWithoutConnectionShowsNoInternetDialog() {
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        // Keeps the last NoInternetDialog among every dialog shown. If none was shown, offline
        // stays null and isShowing throws.
        Dialog offline = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof NoInternetDialog) offline = dialog;
        assertTrue(offline.isShowing());
        click(offline.findViewById(R.id.btn_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountsPermissionIsExplainedAskedAndItsEmailSent() {
        MainActivity activity = start();
        // The phone info sent at start asks for the accounts.
        assertTrue(Host.await(() -> shadowOf(activity).getLastRequestedPermission() != null, WAIT));
        assertArrayEquals(ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With a rationale required, the activity shows an InfoDialog and does not ask again. The
        // request object stays the same until OK is pressed, and OK issues a new request.
        shadowOf(mContext.getPackageManager()).setShouldShowRequestPermissionRationale(ACCOUNTS[0], true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNull(activity.getEmail());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfoDialog && info.isShowing());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        click(info.findViewById(R.id.btn_ok));
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).grantPermissions(ACCOUNTS);
        shadowOf(AccountManager.get(mContext)).addAccount(new Account("someone@example.com", "com.google"));
        AtomicInteger posts = new AtomicInteger();
        // The executor override counts every AsyncTask submitted and still runs it, so the test
        // can check that a granted permission triggers exactly one post.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            posts.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // The result is delivered directly, and the email is then read from the single account
        // added above.
        activity.onRequestPermissionsResult(9004, ACCOUNTS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, posts.get());
        assertEquals("someone@example.com", activity.getEmail());
    }

    @Test
    public void manualRefreshTakesThePlaceOfThePendingPoll() throws Exception {
        MainActivity activity = start();
        assertTrue(Host.await(() -> activity.mBalanceView.getVisibility() == View.VISIBLE, WAIT));
        // One minute after start, the manual refresh is fired and its fetch runs to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        activity.refreshBalanceView();
        assertTrue(Host.await(() -> activity.mProgressView.getVisibility() == View.GONE, WAIT));
        String bonus = balanceWithTheDailyBonus();

        // Three minutes after the start's poll, two after the manual one: no poll yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertFalse(Host.await(() -> bonus.equals(activity.mBalanceView.getText().toString()), 2000));
        // The bonus shows only after this extra minute, so the poll's timing is counted from the
        // manual refresh and not from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(Host.await(() -> bonus.equals(activity.mBalanceView.getText().toString()), WAIT));
    }

    @Test
    public void stopDuringAFetchEndsThePolling() throws Exception {
        // A controller is kept so that the activity can be paused and stopped in the middle of a
        // fetch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(Host.await(() -> activity.mBalanceView.getVisibility() == View.VISIBLE, WAIT));
        activity.refreshBalanceView();
        shadowOf(Looper.getMainLooper()).idle();
        // Stop arrives after the refresh has started but, as the test intends, before its reply is
        // handled.
        controller.pause().stop();
        // Waits one real second, with a condition that never holds, so the in-flight fetch can
        // finish.
        Host.await(() -> false, 1000);
        String bonus = balanceWithTheDailyBonus();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Four minutes with no update to the bonus balance means no further poll was scheduled
        // after the stop.
        assertFalse(Host.await(() -> bonus.equals(activity.mBalanceView.getText().toString()), 2000));
    }
}
