/*
 * Tests the main menu through the MainScreen helper, which gives a logged-in MainActivity with
 * tile taps, the header balance and waits for toasts. Tiles must open their fragments or
 * activities. The daily bonus must pay only once. The settings switches must start or stop
 * LockScreenService and BoostService, keep their state in SharedPrefs and show it again in a new
 * activity. Change-password must send the mail only when an account email can be read.
 */
package cash.app.art.menu;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import cash.app.art.R;
import cash.app.art.booster.BoostService;
import cash.app.art.common.SharedPrefs;
import cash.app.art.common.WebViewActivity;
import cash.app.art.history.HistoryFragment;
import cash.app.art.lockscreen.LockScreenService;
import cash.app.art.main.MainActivity;
import cash.app.art.news.NewsFragment;
import cash.app.art.offers.OffersFragment;
import cash.app.art.refererrals.ReferralsFragment;
import cash.app.art.rewards.RewardsPagerFragment;
import cash.app.art.share.ShareFragment;
import cash.app.art.slots.SlotsGameActivity;
import cash.app.art.support.SupportFragment;

import static cash.app.art.menu.MainScreen.await;
import static cash.app.art.menu.MainScreen.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private MainScreen mScreen;

    @Before
    public void setUp() throws Exception {
        mScreen = new MainScreen();
    }

    /**
     * Takes the class name of the next activity the main screen started. It throws if nothing was
     * started.
     */
    private String nextStartedActivity() {
        return shadowOf(mScreen.activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyTileOpensItsScreenAndBackReturnsToTheMenu() {
        // Indexed by tile number. Null slots are skipped, and every other tile must open a
        // fragment of the listed class that back leaves again.
        Class<?>[] screens = {null, OffersFragment.class, null, HistoryFragment.class, ReferralsFragment.class,
                RewardsPagerFragment.class, ShareFragment.class, NewsFragment.class, SupportFragment.class, null};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            mScreen.tapTile(i);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(mScreen.current()));
            mScreen.activity.onBackPressed();
            assertTrue(mScreen.current() instanceof MainMenuFragment);
        }

        // These tiles start activities, so the checks go by the started intent's class name.
        mScreen.tapTile(MainScreen.WELNODEX);
        assertEquals("org.welnodex.OffersActivity", nextStartedActivity());
        mScreen.tapTile(MainScreen.SLOTS);
        assertEquals(SlotsGameActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void dailyBonusOnceADay() {
        // The interstitial's gate opens 10 s after the start.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        mScreen.tapTile(MainScreen.DAILY);
        // The bonus shows in the header as 550. A second tap the same day must only toast
        // one_daily_a_day and leave 550 unchanged.
        await(() -> mScreen.balance().equals("550 points"));

        mScreen.tapTile(MainScreen.DAILY);
        awaitToast(mScreen.activity.getString(R.string.one_daily_a_day));
        assertEquals("550 points", mScreen.balance());
    }

    @Test
    public void settingsPane() {
        // Overlay permission is granted so that the booster switch can start its service.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowApplication app = shadowOf(mScreen.app);
        mScreen.activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(View.VISIBLE, mScreen.activity.findViewById(R.id.group_settings).getVisibility());

        // Earlier starts are cleared so that the next started services are exactly the two these
        // switches start, in order.
        app.clearStartedServices();
        mScreen.activity.findViewById(R.id.switch_lockscreen).performClick();
        assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        mScreen.activity.findViewById(R.id.switch_booster).performClick();
        assertEquals(BoostService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(SharedPrefs.isLockscreenEnabled(mScreen.app) && SharedPrefs.isBoosterEnabled(mScreen.app));

        // A second activity restores both switches as checked from SharedPrefs.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_lockscreen)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_booster)).isChecked());
        while (app.getNextStoppedService() != null) ;
        again.findViewById(R.id.switch_lockscreen).performClick();
        again.findViewById(R.id.switch_booster).performClick();
        assertTrue(!SharedPrefs.isLockscreenEnabled(mScreen.app) && !SharedPrefs.isBoosterEnabled(mScreen.app));
        assertEquals(LockScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(BoostService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        mScreen.activity.findViewById(R.id.text_privacy_policy).performClick();
        assertEquals(WebViewActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void changePasswordSendsTheMail() {
        // With the accounts permission and one account, an email can be read, and confirming the
        // dialog sends the mail to that address.
        shadowOf(mScreen.app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(mScreen.app)).addAccount(new Account("player@example.com", "com.google"));
        mScreen.activity.findViewById(R.id.btn_settings).performClick();
        mScreen.activity.findViewById(R.id.button_change_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        awaitToast(mScreen.activity.getString(R.string.email_sent_to, "player@example.com"));
    }

    @Test
    public void changePasswordWithoutAnEmailFails() {
        // With no accounts permission there is no email, so confirming ends in the
        // something_went_wrong toast.
        mScreen.activity.findViewById(R.id.button_change_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        awaitToast(mScreen.activity.getString(R.string.something_went_wrong));
    }

    @Test
    public void mainScreenClosedBeforeItIsShown() {
        // Its menu is created, never shown, and destroyed with it.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }
}
