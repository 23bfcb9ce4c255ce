/*
 * Tests LoginActivity and its LoginDialog against accounts that TestSession creates on Host's
 * server. The flows covered are launcher routing, register form checks, taken usernames, wrong and
 * banned logins, the enter button with a valid, unknown or outdated session, log out, and the
 * offline dialog. Each test fills in SharedPrefs first, because the dialog picks the
 * register/login group or the enter group from the stored session when start builds the activity.
 * Server replies arrive off the main thread, so Host.await polls for the visible result.
 */
package cash.app.art.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.common.WebViewActivity;
import cash.app.art.main.MainActivity;
import cash.app.art.nointernet.NoInternetDialog;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Upper bound in milliseconds for every Host.await on a server reply.
     */
    private static final long WAIT = 10000;

    private Context mContext;
    private LoginActivity mActivity;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Host.setUp(mContext);
    }

    /**
     * Records the activity in mActivity and casts the latest dialog to LoginDialog. If some other
     * dialog was shown last, the cast fails.
     */
    private LoginDialog start() {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /** ButterKnife's debouncing listener takes the next click once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        // Running the main looper's queue lets the debouncer accept the test's next click instead
        // of dropping it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(LoginDialog dialog, String username, String password, String password2) {
        dialog.mUsernameEdit.setText(username);
        dialog.mPasswordEdit.setText(password);
        dialog.mSecondPasswordEdit.setText(password2);
    }

    /**
     * Only the most recent toast is compared, so a matching toast counts only while no later one
     * has replaced it.
     */
    private boolean toastShown(int resId) {
        return mContext.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates the account on the server directly, without the dialog, so a test can begin with a
     * username that already exists.
     */
    private static String register(String username) throws Exception {
        TestSession.post("scripts/account.php", "action=register&username=" + username + "&password=Secret123&token=&version=1");
        return username;
    }

    @Test
    public void launcherLeadsToLogInScreen() {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        LoginDialog dialog = start();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.mRegisterLoginGroup.getVisibility());
        assertEquals(View.GONE, dialog.mEnterGroup.getVisibility());
    }

    @Test
    public void registerChecksTheFormThenStoresTheSession() {
        LoginDialog dialog = start();
        // The first register tap only reveals the second password field. Taps after that submit
        // the form.
        click(dialog.mRegisterButton);
        assertEquals(View.VISIBLE, dialog.mPasswordAgainGroup.getVisibility());

        String username = TestSession.newUsername();
        // Each fill fixes just the previous error, so the checks show in order: a leading digit in
        // the username, passwords that differ, and then an all-lowercase password.
        fill(dialog, "1" + username, "Secret123", "Secret123");
        click(dialog.mRegisterButton);
        assertTrue(toastShown(R.string.username_invalid));
        fill(dialog, username, "Secret123", "Secret124");
        click(dialog.mRegisterButton);
        assertTrue(toastShown(R.string.passwords_must_match));
        fill(dialog, username, "secret123", "secret123");
        click(dialog.mRegisterButton);
        assertTrue(toastShown(R.string.password_must_be));

        fill(dialog, username, "Secret123", "Secret123");
        click(dialog.mRegisterButton);
        // A valid form is sent to the server. The enter group with the greeting appears only after
        // the reply, and the username and token are then stored.
        assertTrue(Host.await(() -> dialog.mEnterGroup.getVisibility() == View.VISIBLE, WAIT));
        assertEquals(mContext.getString(R.string.hello_user_fmt, username), dialog.mHelloUserText.getText().toString());
        assertEquals(username, SharedPrefs.getUsername(mContext));
        assertNotNull(SharedPrefs.getLoginToken(mContext));
    }

    @Test
    public void registerWithATakenUsernameSaysSo() throws Exception {
        String username = register(TestSession.newUsername());
        LoginDialog dialog = start();
        click(dialog.mRegisterButton);
        fill(dialog, username, "Secret123", "Secret123");
        click(dialog.mRegisterButton);
        assertTrue(Host.await(() -> toastShown(R.string.this_username_is_used), WAIT));
        // A refused registration stores no login token.
        assertNull(SharedPrefs.getLoginToken(mContext));
    }

    @Test
    public void wrongPasswordOffersTheResetPageThenRightPasswordLogsIn() throws Exception {
        String username = register(TestSession.newUsername());
        LoginDialog dialog = start();
        fill(dialog, username, "Wrong1234", "");
        click(dialog.mLoginButton);
        // A failed login shows the forgot-password link together with the wrong-credentials toast.
        assertTrue(Host.await(() -> dialog.mForgotPasswordText.getVisibility() == View.VISIBLE, WAIT));
        assertTrue(toastShown(R.string.password_or_username_wrong));

        // Tapping the link hides it and starts WebViewActivity. Its WebView is the first child of
        // the content view, and the URL it loaded ends with the reset page.
        click(dialog.mForgotPasswordText);
        assertEquals(View.GONE, dialog.mForgotPasswordText.getVisibility());
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/forgot-password.html"));

        // The same dialog then logs in once the correct password is entered.
        fill(dialog, username, "Secret123", "");
        click(dialog.mLoginButton);
        assertTrue(Host.await(() -> dialog.mEnterGroup.getVisibility() == View.VISIBLE, WAIT));
        assertEquals(mContext.getString(R.string.hello_user_fmt, username), dialog.mHelloUserText.getText().toString());
    }

    @Test
    public void bannedUserIsToldSo() throws Exception {
        // The test relies on the server refusing a login for this username. No token is stored.
        String username = register("bannedUser");
        LoginDialog dialog = start();
        fill(dialog, username, "Secret123", "");
        click(dialog.mLoginButton);
        assertTrue(Host.await(() -> toastShown(R.string.you_are_banned), WAIT));
        assertNull(SharedPrefs.getLoginToken(mContext));
    }

    @Test
    public void enterOpensTheMainScreen() throws Exception {
        // logIn stores a valid session before the activity starts, so the dialog opens on the
        // enter group.
        TestSession.logIn(mContext);
        LoginDialog dialog = start();
        click(dialog.mEnterButton);
        // Enter checks the session on the server, then finishes the activity and starts
        // MainActivity.
        assertTrue(Host.await(mActivity::isFinishing, WAIT));
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterWithAnUnknownTokenLogsOut() {
        // A token the server does not know sends the dialog back to register/login and clears the
        // token, and the activity stays open.
        SharedPrefs.setLoginToken(mContext, "unknown");
        SharedPrefs.setUsername(mContext, "someone1");
        LoginDialog dialog = start();
        click(dialog.mEnterButton);
        assertTrue(Host.await(() -> dialog.mRegisterLoginGroup.getVisibility() == View.VISIBLE, WAIT));
        assertNull(SharedPrefs.getLoginToken(mContext));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void enterWithAnOldVersionAsksForTheUpdate() throws Exception {
        TestSession.logIn(mContext);
        // Setting the installed versionCode to 0 makes enter show mPleaseUpdateDialog. Closing
        // that dialog finishes the activity.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).versionCode = 0;
        LoginDialog dialog = start();
        click(dialog.mEnterButton);
        assertTrue(Host.await(() -> mActivity.mPleaseUpdateDialog.isShowing(), WAIT));
        click(mActivity.mPleaseUpdateDialog.findViewById(R.id.btn_close));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void logOutForgetsTheSession() {
        SharedPrefs.setLoginToken(mContext, "token");
        SharedPrefs.setUsername(mContext, "someone1");
        LoginDialog dialog = start();
        // Log out clears the username and token and switches groups without waiting, which is why
        // no await is needed.
        click(dialog.mLogoutButton);
        assertEquals(View.VISIBLE, dialog.mRegisterLoginGroup.getVisibility());
        assertNull(SharedPrefs.getLoginToken(mContext));
        assertNull(SharedPrefs.getUsername(mContext));
    }

    @Test
    public void offlineLogInWaitsForTheConnectionOrCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so that it can be restored after each simulated outage.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        LoginDialog dialog = start();
        fill(dialog, "someone1", "Secret123", "");

        // Runs twice to show that the offline dialog closes itself within a second of the
        // connection returning and can then appear again.
        for (int i = 0; i < 2; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            click(dialog.mLoginButton);
            Dialog offline = ShadowDialog.getLatestDialog();
            assertTrue(offline instanceof NoInternetDialog && offline.isShowing());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(offline.isShowing());
        }

        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(dialog.mLoginButton);
        // When the connection is still missing, closing the offline dialog with its button
        // finishes the activity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_close));
        assertTrue(mActivity.isFinishing());
    }
}
