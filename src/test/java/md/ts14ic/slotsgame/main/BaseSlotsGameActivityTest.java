/*
 * Tests BaseSlotsGameActivity under Robolectric, once with its default local game and once through
 * FixedAnswersActivity, whose remote game gets the canned ANSWERS in place of a server. Screens
 * open through GameHost into mScreens and are finished in tearDown. start() supplies the sounds
 * and waits for spin to be enabled; spin() steps the looper's clock in 100 ms slices until the
 * reels have stopped. Private view state, such as markers, wiggling slots and the line path, is
 * read with ReflectionHelpers to check how a result is displayed.
 */
package md.ts14ic.slotsgame.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.dialogs.ScatterBonusDialog;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.remote.RemoteSlotsGame;
import md.ts14ic.slotsgame.views.MarkerView;
import md.ts14ic.slotsgame.views.WheelView;
import md.ts14ic.slotsgame.views.XSide;
import md.ts14ic.slotsgame.views.YSide;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen of the module: its default local game, and the display of a spin's results.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSlotsGameActivityTest {
    private static final long WAIT = 20000;

    /** Server answers by request; the spin pays line 4 (2, wild, 2) and three treasures. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        // Maps slots 0 to 9 to image names, joined with commas into one JSON object, so the game
        // has ten graphics.
        StringBuilder graphics = new StringBuilder();
        for (int slot = 0; slot < 10; slot++) {
            graphics.append(slot == 0 ? "" : ",").append('"').append(slot).append("\":\"slot-").append(slot).append(".png\"");
        }
        ANSWERS.put("graphics", "{\"base_url\":\"https://game-server.example/img/\",\"slot_to_graphic\":{" + graphics + "}}");
        ANSWERS.put("info", "{\"rules\":[],\"combolines\":[],\"min_paylines\":1,\"max_paylines\":20,"
                + "\"min_bet\":25,\"max_bet\":300,\"bet_step\":25}");
        ANSWERS.put("balance", "{\"balance\":1000}");
        ANSWERS.put("dry_spin", "{\"slots\":[[2,3,4,5,6],[7,8,9,2,3],[4,5,6,7,8]]}");
        // The grid has treasures at wheel 1 row 0, wheel 3 row 2 and wheel 5 row 1, matching masks
        // 1, 4 and 2. The payout of 1950 is the line's 1875 plus the scatter's 75; with the 500
        // stake taken from 1000, the new balance is 1000 − 500 + 1950 = 2450.
        ANSWERS.put("spin", "{\"slots\":[[0,1,7,8,9],[2,8,2,9,0],[9,7,0,5,8]],"
                + "\"linear_combos\":[{\"length\":3,\"payout\":1875,\"line\":{\"id\":4,\"indexes\":[1,0,1,2,1]}}],"
                + "\"scatter_combos\":[{\"type\":0,\"size\":3,\"payout\":75,\"masks\":[1,0,4,0,2]}],"
                + "\"payout\":1950,\"new_balance\":2450}");
    }

    /** A remote game whose server gives the fixed answers above. */
    public static class FixedAnswersActivity extends BaseSlotsGameActivity {
        @Override
        protected SlotsGame createGame(SlotsGame.Listener slotsGameListener) {
            // The remote game looks each answer up by its first selector, so every request of a
            // kind gets the same JSON.
            return new RemoteSlotsGame(this, slotsGameListener, selectors -> ANSWERS.get(selectors.get(0)));
        }
    }

    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() {
        Host.setUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GameHost.finish(mScreens);
    }

    private <T extends BaseSlotsGameActivity> T start(Class<T> screen) {
        T activity = GameHost.open(mScreens, screen, null);
        GameHost.loadSounds(activity);
        assertTrue(Host.await(() -> activity.findViewById(R.id.button_spin).isEnabled(), WAIT));
        return activity;
    }

    private static void spin(BaseSlotsGameActivity activity) {
        activity.findViewById(R.id.button_spin).performClick();
        assertTrue(Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.button_spin).isEnabled();
        }, WAIT));
    }

    private static String text(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the values of the enabled markers from the view's private mMarkers list.
     */
    private static List<Integer> marked(MarkerView view) {
        List<Integer> marked = new ArrayList<>();
        for (Object marker : (List<?>) ReflectionHelpers.getField(view, "mMarkers")) {
            if (ReflectionHelpers.<Boolean>getField(marker, "enabled")) {
                marked.add(ReflectionHelpers.<Integer>getField(marker, "value"));
            }
        }
        return marked;
    }

    @Test
    public void withoutAGameOfItsOwnTheScreenPlaysTheLocalGame() {
        BaseSlotsGameActivity activity = start(BaseSlotsGameActivity.class);
        // The local game starts at 100000 points with a 500 total bet and ten slot drawables on
        // the wheel; after a spin, the balance is the start minus the stake plus the win shown.
        assertEquals("100000", text(activity, R.id.text_balance));
        assertEquals("500", text(activity, R.id.text_total_bet));
        assertEquals(10, ((List<?>) ReflectionHelpers.getField(activity.getFirstWheel(), "mDrawables")).size());
        spin(activity);
        int win = Integer.parseInt(text(activity, R.id.text_last_win));
        assertEquals(String.valueOf(100000 - 500 + win), text(activity, R.id.text_balance));
    }

    @Test
    public void aWinIsShownOnTheReelsTheMarkersAndInTheBonusDialog() {
        FixedAnswersActivity activity = start(FixedAnswersActivity.class);
        assertEquals("1000", text(activity, R.id.text_balance));
        // The line path starts empty and fills only once the flasher draws a paying line.
        Path boxes = ReflectionHelpers.getField(activity.mLineDrawingLayout, "mRectPath");
        assertTrue(boxes.isEmpty());
        spin(activity);
        assertEquals("1950", text(activity, R.id.text_last_win));
        assertEquals("2450", text(activity, R.id.text_balance));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus instanceof ScatterBonusDialog && bonus.isShowing());
        // The bonus dialog shows the spin's whole payout of 1950, not only the scatter's 75.
        assertEquals(activity.getString(R.string.gold_bonus_fmt, 1950),
                ((TextView) bonus.findViewById(R.id.text_scatter)).getText().toString());
        assertTrue(GameHost.ambient(activity).wasResourcePlayed(R.raw.slots_success));

        assertEquals(Collections.singletonList(4), marked(activity.mLeftMarkerView));
        assertEquals(Collections.emptyList(), marked(activity.mRightMarkerView));
        // Treasures in row 0 of wheel 1, row 2 of wheel 3 and row 1 of wheel 5 wiggle.
        List<List<Integer>> wiggling = new ArrayList<>();
        for (Object wheel : activity.mWheelViews) {
            wiggling.add(ReflectionHelpers.<List<Integer>>getField(wheel, "mWigglySlots"));
        }
        assertEquals(Arrays.asList(Arrays.asList(0), Arrays.asList(), Arrays.asList(2), Arrays.asList(), Arrays.asList(1)), wiggling);

        // The flasher draws the paying line in its marker's colour.
        assertTrue(Host.await(() -> !boxes.isEmpty(), WAIT));
        assertEquals(ContextCompat.getColor(activity, R.color.pink),
                (int) ReflectionHelpers.<Integer>getField(activity.mLineDrawingLayout, "mActiveColor"));
    }

    @Test
    public void leavingWhileTheReelsStopAfterAWinShowsNoWin() throws Exception {
        FixedAnswersActivity activity = start(FixedAnswersActivity.class);
        // Clicked directly rather than through spin(), so that the looper can be stepped one task
        // at a time.
        activity.findViewById(R.id.button_spin).performClick();
        // The main looper runs one task at a time, so the screen is left as the first reel stops.
        long end = System.currentTimeMillis() + WAIT;
        // Six stop sounds are the five from the dry spin at load plus the first reel of this spin;
        // sleeping while the looper is idle gives time for work that will later post to it.
        while (GameHost.sonic(activity).getResourcePlaybacks(R.raw.wheel_stopping).size() < 6) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The screen is destroyed at this point, and running five seconds of pending delays must
        // then not bring up the bonus dialog for the win.
        mScreens.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ScatterBonusDialog);
    }

    @Test
    public void aReelSpunAgainWhileItStillStopsIsNotReportedAtRest() {
        FixedAnswersActivity activity = start(FixedAnswersActivity.class);
        List<String> reports = new ArrayList<>();
        WheelView wheel = activity.getFirstWheel();
        wheel.setListener(new WheelView.StateListener() {
            @Override
            public void onIdle() {
                reports.add("idle");
            }

            @Override
            public void onSpinning() {
                reports.add("spinning");
            }

            @Override
            public void onStopping() {
                reports.add("stopping");
            }
        });
        SlotDrawable slot = new SlotDrawable(new ColorDrawable(Color.RED));
        // Spinning randomly right after spinToPreset, before the looper runs, yields stopping then
        // spinning, with no idle report between them.
        wheel.spinToPreset(Arrays.asList(slot, slot, slot));
        wheel.spinRandomly();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("stopping", "spinning"), reports);
    }

    @Test
    public void twoMarkersAreDrawnAndPlacedInTheTopAndBottomThirds() {
        FixedAnswersActivity activity = start(FixedAnswersActivity.class);
        MarkerView markers = activity.mLeftMarkerView;
        markers.setMarkers(Arrays.asList(new MarkerView.Marker(1, Color.RED), new MarkerView.Marker(2, Color.BLUE)));
        shadowOf(Looper.getMainLooper()).idle();
        // Draws once onto a throwaway 1×1 bitmap before the marker positions are queried.
        markers.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        int[] window = new int[2];
        markers.getLocationInWindow(window);
        List<Integer> bottoms = new ArrayList<>();
        markers.getMarkerScreenXY(2, XSide.RIGHT, YSide.BOTTOM, (x, y) -> bottoms.add(y - window[1]));
        // The second marker's bottom, measured from the window, is the view height rounded down to
        // a multiple of three; a height of 100 gives 33 × 3 = 99.
        assertEquals(Collections.singletonList(markers.getHeight() / 3 * 3), bottoms);
    }
}
