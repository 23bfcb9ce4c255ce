/*
 * Tests the header icon that shows the special offer of MainActivity's WelnodexManager. The offers
 * load in the background after main-looper time passes. The tests then tap the icon again and
 * again until a SpecialOfferDialog appears, and go on to install, garbage collection while a load
 * is pending, and closing the activity. setUp logs in a new session before each activity is built.
 */
package cash.app.art.offers.welnodex;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.main.MainActivity;
import cash.app.art.offers.surprise.SpecialOfferDialog;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelnodexManagerTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Host.setUp(mApp);
        TestSession.logIn(mApp);
    }

    @Test
    public void headerIconShakesUntilOffersLoadThenShowsOneWhoseInstallOpensIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = main.findViewById(R.id.image_welnodex_offer);
        icon.performClick();
        // Before any offer has loaded, a tap only toasts that the offer is not ready.
        assertEquals(mApp.getString(R.string.not_ready_yet), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Each attempt taps again because a tap made before the load finished opens no dialog; the
        // test fails after 20 s.
        assertTrue(Host.await(() -> {
            icon.performClick();
            return ShadowDialog.getLatestDialog() instanceof SpecialOfferDialog;
        }, 20000));
        SpecialOfferDialog dialog = (SpecialOfferDialog) ShadowDialog.getLatestDialog();
        String reward = ((TextView) dialog.findViewById(R.id.text_reward)).getText().toString();
        // The reward reads like "+50 points"; the assertion message shows the actual text.
        assertTrue(reward, reward.matches("\\+\\d+ points"));
        assertTrue(((TextView) dialog.findViewById(R.id.text_instructions)).getText().length() > 0);

        // Runs pending main-looper tasks so the dialog is fully set up before install is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_install).performClick();
        Intent store;
        // Other activities may have been started first, so the queue is drained until a market
        // intent comes up. An empty queue returns null, and the loop then throws
        // NullPointerException, failing the test.
        do {
            store = shadowOf(main).getNextStartedActivity();
        } while (!"market".equals(store.getScheme()));
        Intent tracking;
        do {
            // Started services are drained the same way until one carries the extra_promote_app
            // extra.
            tracking = shadowOf(mApp).getNextStartedService();
        } while (!tracking.hasExtra("extra_promote_app"));
    }

    @Test
    public void aCollectionWhileTheLoadIsPendingStillEndsWithAnOfferShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = main.findViewById(R.id.image_welnodex_offer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The loop runs System.gc until an object reachable only through a WeakReference is gone,
        // so a collection has happened while the load is pending.
        WeakReference<Object> collected = new WeakReference<>(new Object());
        while (collected.get() != null) {
            System.gc();
        }

        assertTrue(Host.await(() -> {
            icon.performClick();
            return ShadowDialog.getLatestDialog() instanceof SpecialOfferDialog;
        }, 20000));
    }

    @Test
    public void closingTheMainScreenEndsTheLoads() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Reflection reads the manager, its handler and its load runnable, so the test can see
        // whether a load is still scheduled on that handler.
        WelnodexManager manager = ReflectionHelpers.getField(main.get(), "mWelnodex");
        Handler handler = ReflectionHelpers.getField(manager, "mSpecialOfferHandler");
        Runnable load = ReflectionHelpers.getField(manager, "mSpecialOfferRunnable");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The loaded offers schedule the next load.
        assertTrue(Host.await(() -> manager.isLoaded() && handler.hasCallbacks(load), 20000));

        // Destroying the activity must remove the scheduled load from the handler.
        main.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(load));
    }
}
