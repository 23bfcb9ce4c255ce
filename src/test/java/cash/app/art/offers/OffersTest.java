/*
 * Drives the offers screen of a fresh user. setUp opens it through the menu and keeps its
 * RecyclerView, and the tests find rows by their title text. The h1600dp qualifier gives a screen
 * tall enough for every row to be laid out as a child. Balances start at the 500 points a fresh
 * user holds. useVunglesOnServer spends views through the server directly, so the app's own count
 * and the server's can differ.
 */
package cash.app.art.offers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.main.MainActivity;
import cash.app.art.menu.MainScreen;
import cash.app.art.offers.rating.RateUsAtMarketDialog;
import cash.app.art.offers.rating.RateUsDialog;
import cash.app.art.offers.rating.WhatIsYourProblemDialog;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OffersTest {

    /**
     * Each test starts over with its own user and activity.
     */
    private MainScreen mScreen;
    private Application mApp;
    private MainActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mScreen = new MainScreen();
        mApp = mScreen.app;
        mActivity = mScreen.activity;
        mScreen.tapTile(MainScreen.OFFERS);
        assertTrue(Host.await(() -> mActivity.getCurrentFragment(OffersFragment.class) != null, 2000));
        // Later row lookups use this list, so rows removed while a test runs are seen by row and
        // getChildCount.
        mList = (RecyclerView) mActivity.getCurrentFragment(OffersFragment.class).getView().findViewById(R.id.recycler_view);
        // Toasts shown while the screen opened are cleared, so toasted can only match toasts from
        // the test's own steps.
        ShadowToast.reset();
    }

    /**
     * Returns the laid-out row whose title equals the string resource, or null. Rows without a
     * title view are skipped.
     */
    private View row(int title) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            TextView text = (TextView) mList.getChildAt(i).findViewById(R.id.text_title);
            if (text != null && text.getText().toString().equals(mActivity.getString(title)))
                return mList.getChildAt(i);
        }
        return null;
    }

    private void tap(int title) {
        // A title with no row makes this throw NullPointerException.
        row(title).performClick();
    }

    private boolean toasted(int text) {
        return Host.await(() -> mActivity.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Each post claims one view bonus for this session; the answers are ignored.
     */
    private void useVunglesOnServer(int count) throws Exception {
        for (int i = 0; i < count; i++)
            mScreen.post("action=get_vungle_bonus");
    }

    @Test
    public void listShowsEveryOfferAndToastsWhenNotAvailable() {
        // Eight rows; the loop names seven of them by title.
        assertEquals(8, mList.getChildCount());
        for (int title : new int[]{R.string.offer_supersonic, R.string.offer_pollfish, R.string.offer_vungle,
                R.string.offer_daily, R.string.offer_nativex, R.string.offer_adscend, R.string.offer_rate_us})
            assertTrue(row(title) != null);

        // Tapped at once after opening, the daily bonus is not available yet.
        // dailyBonusOpensAfterTheInterstitialDelay waits ten seconds first.
        tap(R.string.offer_daily);
        assertEquals(mActivity.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offerwallsOpenOnceTheirSdksAreReady() {
        tap(R.string.offer_supersonic);
        tap(R.string.offer_nativex);
        assertFalse(ShadowToast.showedToast(mActivity.getString(R.string.not_available)));

        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        tap(R.string.offer_pollfish);
        // Pollfish shows its survey by adding one view to the content root, so the count grows by
        // one.
        assertEquals(views + 1, content.getChildCount());

        tap(R.string.offer_adscend);
        Intent wall = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), wall.getComponent().getClassName());
        assertFalse(ShadowToast.showedToast(mActivity.getString(R.string.not_available)));
    }

    @Test
    public void vungleCompleteViewPaysAndOthersShowTheirToast() throws Exception {
        tap(R.string.offer_vungle);
        assertTrue(toasted(R.string.have_a_vungle_bonus));
        // The bonus adds 20 points to the 500 a new user holds, giving 520.
        assertEquals(mActivity.getString(R.string.balance_fmt_string, 520), mScreen.balance());

        // The first listener registered with the Vungle SDK is called as if an ad ended with both
        // flags false, which gives the keep-watching toast.
        EventListener[] sdkListeners = ReflectionHelpers.getField(VunglePub.getInstance(), "mListeners");
        sdkListeners[0].onAdEnd(false, false);
        assertTrue(toasted(R.string.should_watch_till_end));

        // The app still counts 4 views; the server has none left and refuses the bonus.
        useVunglesOnServer(4);
        tap(R.string.offer_vungle);
        assertTrue(toasted(R.string.something_went_wrong));
        // The refused bonus leaves the balance at 520.
        assertEquals(mActivity.getString(R.string.balance_fmt_string, 520), mScreen.balance());
    }

    @Test
    public void vungleAsksServerForViewsLeft() throws Exception {
        // With token "0" the server cannot report the views left, so the offer shows the loading
        // failure.
        SharedPrefs.setLoginToken(mApp, "0");
        tap(R.string.offer_vungle);
        assertTrue(toasted(R.string.failed_loading_vungles));

        // A new login brings a new session. Four views spent on the server leave one: the fifth
        // view pays and the sixth is refused.
        TestSession.logIn(mApp);
        useVunglesOnServer(4);
        tap(R.string.offer_vungle);
        assertTrue(toasted(R.string.have_a_vungle_bonus));
        // Clears the bonus toast before the next tap.
        ShadowToast.reset();
        tap(R.string.offer_vungle);
        assertTrue(toasted(R.string.too_many_vungle_views));
    }

    @Test
    public void dailyBonusOpensAfterTheInterstitialDelay() {
        // Ten seconds of main-looper time pass, so the daily offer is available when tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tap(R.string.offer_daily);
        assertTrue(toasted(R.string.daily_bonus_success));
        // 500 + 50 = 550 after the daily bonus.
        assertEquals(mActivity.getString(R.string.balance_fmt_string, 550), mScreen.balance());

        tap(R.string.offer_daily);
        // A second daily bonus on the same day is refused.
        assertTrue(toasted(R.string.one_daily_a_day));
    }

    @Test
    public void lowRatingAsksWhatIsWrongAndSendsReview() {
        tap(R.string.offer_rate_us);
        RateUsDialog rateUs = (RateUsDialog) ShadowDialog.getLatestDialog();
        // Accepting before a rating is set keeps the dialog open.
        rateUs.findViewById(R.id.accept_btn).performClick();
        assertTrue(rateUs.isShowing());

        ((RatingBar) rateUs.findViewById(R.id.rating_bar)).setRating(4);
        rateUs.findViewById(R.id.accept_btn).performClick();
        WhatIsYourProblemDialog problem = (WhatIsYourProblemDialog) ShadowDialog.getLatestDialog();
        ((TextView) problem.findViewById(R.id.message_field)).setText("Too few offers");
        problem.findViewById(R.id.send_btn).performClick();

        // Sending the review marks the app as rated; the short wait lets the list drop the rate-us
        // row, leaving seven rows.
        assertTrue(Host.await(() -> SharedPrefs.isAppRated(mApp), 10000));
        Host.await(() -> false, 100);
        assertNull(row(R.string.offer_rate_us));
        assertEquals(7, mList.getChildCount());
    }

    @Test
    public void highRatingOpensMarketPage() {
        tap(R.string.offer_rate_us);
        RateUsDialog rateUs = (RateUsDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rateUs.findViewById(R.id.rating_bar)).setRating(5);
        rateUs.findViewById(R.id.accept_btn).performClick();
        // A rating of 5 leads to the market dialog instead of the problem dialog.
        RateUsAtMarketDialog market = (RateUsAtMarketDialog) ShadowDialog.getLatestDialog();
        market.findViewById(R.id.btn_ok).performClick();

        // OK opens the store page for this package and marks the app rated, and the rate-us row
        // then disappears too.
        assertEquals("market://details?id=cash.app.art", shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertTrue(SharedPrefs.isAppRated(mApp));
        Host.await(() -> false, 100);
        assertNull(row(R.string.offer_rate_us));
        assertFalse(market.isShowing());
    }
}
