/*
 * Checks the offers wall: which offers it lists and how, and what a tap, a long press and a rebind
 * of a row do. Rows are pressed through press, which sends real touch events to the list and
 * advances the main looper between them. The list's own tap and long-press timing therefore decide
 * which action runs. The wall is opened for a new user through TestDevice, and installing all six
 * listed packages first leaves it with nothing to offer.
 */
package org.welnodex;

import android.animation.Animator;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
    }

    /** Presses the list's row at position, for longPressMillis, the way a finger does. */
    static void press(OffersActivity wall, int position, long longPressMillis) {
        RecyclerView list = wall.findViewById(R.id.recycler_view);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches 10 px inside the row's top-left corner, so the point lies within the row however
        // the row is laid out.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for longPressMillis lets the list's long-press timer fire once the hold passes
        // its timeout; a hold of zero gives a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPressMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the release runs the click that the list posts for a tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wallShowsTheCountrysOffersNotInstalledWithPointsAndType() {
        // With photoframes installed, five offers remain, and the first row must show 150 points
        // and the DIRECT type.
        TestDevice.install("com.example.photoframes", 0);
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());

        assertEquals("US", DeviceInfo.getSavedCountryIso(mApp));
        assertEquals(5, wall.adapter.getItemCount());
        assertEquals("1170 points available", wall.getSupportActionBar().getSubtitle());
        View row = wall.findViewById(R.id.recycler_view).findViewById(R.id.info_block);
        assertEquals("150\npoints", ((TextView) row.findViewById(R.id.points)).getText().toString());
        assertEquals("DIRECT", ((TextView) row.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void wallWithNothingLeftToOfferShowsTheMessage() {
        for (String name : new String[]{"wordpuzzle", "skyrunner", "budgetplanner", "photoframes", "chesstrainer", "languagecoach"}) {
            TestDevice.install("com.example." + name, 0);
        }
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());

        assertEquals(mApp.getString(R.string.no_offers), ((TextView) wall.findViewById(R.id.message)).getText().toString());
        // With nothing to offer, the subtitle is cleared rather than showing zero points.
        assertEquals("", wall.getSupportActionBar().getSubtitle());
    }

    @Test
    public void tapOpensTheOfferThroughItsDialogAndCopiesTheKeyword() {
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        // Tapping row 2 and confirming its dialog opens the store search, starts tracking for that
        // row's package and copies the row's keyword to the clipboard.
        press(wall, 2, 0);
        TestDevice.clickPositive();

        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals("market://search?q=", store.getDataString());
        Intent tracking = shadowOf(mApp).getNextStartedService();
        assertEquals("com.example.budgetplanner", AppTrackingService.getPromoteAppExtra(tracking).getPackageName());
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("daily budget planner", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowBoundAgainKeepsOnlyItsNewAnimations() {
        // An adapter built without a wall: the row is created on a plain FrameLayout and bound
        // twice at the same position.
        OffersAdapter adapter = new OffersAdapter();
        adapter.setApps(Collections.singletonList(ApiClient.getInstance(mApp).getGson().fromJson("{'id': 'wx-101', 'usage_type': 'no_usage',"
                + " 'install_type': 'regular', 'flags': 'animate_icon,animate_info_block,animate_title'}", PromoteApp.class)));
        OffersAdapter.OfferViewHolder row = adapter.createOfferViewHolder(new FrameLayout(mApp), 0);
        adapter.bindItem(row, 0);
        View[] views = {row.icon, row.infoBlock, row.title};
        List<Object> first = new ArrayList<>();
        // Each animated view keeps its Animator as its tag, so these are the first binding's
        // animators.
        for (View view : views) first.add(view.getTag());

        adapter.bindItem(row, 0);
        // After the second bind the old animators must be stopped and the new ones running, so a
        // recycled row never plays two animations on one view.
        for (int i = 0; i < views.length; i++) {
            assertFalse(((Animator) first.get(i)).isRunning());
            assertTrue(((Animator) views[i].getTag()).isRunning());
        }
    }

    @Test
    public void longPressOpensTheReportOfTheOffer() {
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        // Holding past the long-press timeout plus the tap timeout, with 100 ms to spare, makes
        // sure the long press fires.
        press(wall, 1, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);

        Intent report = shadowOf(wall).getNextStartedActivity();
        assertEquals(ReportOfferActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("wx-102", report.<PromoteApp>getParcelableExtra("extra_offer").getId());
        // Only the report is started: the release after a long press must not also count as a tap.
        assertTrue(shadowOf(wall).getNextStartedActivity() == null);
    }
}
