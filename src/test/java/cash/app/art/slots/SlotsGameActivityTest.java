/*
 * Drives the slots screen end to end under Robolectric, against the game server that Host sets up,
 * with a TestSession login for each test. Every screen opens through GameHost.open into mScreens,
 * so tearDown can finish them all. start() also supplies the sounds that the screen's loading
 * barrier waits for. The helpers idle the main looper after each click or read, because the screen
 * posts its updates there; play() also moves the looper's clock so that delayed reel stops fire.
 * Balances and histories are checked against the server itself through TestSession.post.
 */
package cash.app.art.slots;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.main.MainActivity;
import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.dialogs.NoInternetDialog;
import md.ts14ic.slotsgame.dialogs.NumberPromptDialog;
import md.ts14ic.slotsgame.info.GameInfoActivity;
import md.ts14ic.slotsgame.main.GameHost;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's remote slots game against the stand-in game server, as a fresh user (500 points).
 */
@RunWith(RobolectricTestRunner.class)
public class SlotsGameActivityTest {
    /**
     * Upper bound in milliseconds for every Host.await here; server round trips and the delayed
     * reel stops must finish within it.
     */
    private static final long WAIT = 20000;

    private Context mContext;
    /**
     * Controllers of every screen opened in a test, in opening order, so tearDown can finish each
     * one through GameHost.finish even after a failed assertion.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts with Host prepared and a logged-in session
        // whose token serverBalance and the history query read back from SharedPrefs.
        Host.setUp(mContext);
        TestSession.logIn(mContext);
    }

    @After
    public void tearDown() {
        GameHost.finish(mScreens);
    }

    private SlotsGameActivity open(Intent intent) {
        return GameHost.open(mScreens, SlotsGameActivity.class, intent);
    }

    /**
     * Opens the screen with no intent and supplies its sounds. The spin button is enabled only
     * once the loading barrier has both the game's answers and the sounds, so returning from here
     * means the screen is ready to play.
     */
    private SlotsGameActivity start() {
        SlotsGameActivity activity = open(null);
        GameHost.loadSounds(activity);
        assertTrue(Host.await(() -> activity.findViewById(R.id.button_spin).isEnabled(), WAIT));
        return activity;
    }

    /** Runs the main looper with its clock going on, as the reels stop one after another on delays. */
    private static boolean play(BooleanSupplier done) {
        // Each poll advances the main looper's clock by 100 ms and runs whatever falls due before
        // checking done; a plain idle() would leave the delayed stops pending.
        return Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, WAIT);
    }

    private static String text(Activity activity, int id) {
        // Idles first, so any update posted to the main looper reaches the view before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Click handlers may post follow-up work; idling here makes its effect visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SpinnerAdapter prompt(Activity activity, int buttonId) {
        click(activity, buttonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the button opened a NumberPromptDialog that is showing; the dialog stays
        // open so the caller can pick or cancel.
        assertTrue(dialog instanceof NumberPromptDialog && dialog.isShowing());
        return ((Spinner) dialog.findViewById(R.id.spinner)).getAdapter();
    }

    /**
     * Picks the spinner entry whose text equals value and confirms with OK; if no entry matches,
     * the spinner keeps its current selection and OK commits that.
     */
    private static void choose(Activity activity, int buttonId, String value) {
        SpinnerAdapter values = prompt(activity, buttonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < values.getCount(); i++) {
            if (values.getItem(i).equals(value)) {
                ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(i);
            }
        }
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the balance of the logged-in token straight from the server, so the screen's figure
     * can be compared with the server's own record.
     */
    private int serverBalance() throws Exception {
        return TestSession.post("scripts/profile.php", "action=get_balance&version=1&token="
                + SharedPrefs.getLoginToken(mContext)).getInt("balance");
    }

    @Test
    public void menuTileOpensTheGameWhichLoadsThenDrySpins() {
        // The slots game is the menu's last tile, so the list is scrolled there and the looper
        // idled to lay out that view holder before it can be clicked.
        MainActivity main = GameHost.open(mScreens, MainActivity.class, null);
        RecyclerView menu = (RecyclerView) main.findViewById(cash.app.art.R.id.recycler_view);
        int last = menu.getAdapter().getItemCount() - 1;
        menu.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SlotsGameActivity.class.getName(), intent.getComponent().getClassName());

        // Opening from the captured intent shows the loading dialog and keeps spin disabled until
        // loadSounds supplies the sounds.
        SlotsGameActivity activity = open(intent);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(activity.findViewById(R.id.button_spin).isEnabled());
        GameHost.loadSounds(activity);
        assertTrue(Host.await(() -> activity.findViewById(R.id.button_spin).isEnabled(), WAIT));
        assertFalse(loading.isShowing());
        assertEquals("500", text(activity, R.id.text_balance));
        // The defaults are 20 lines at 25 per line, so the total bet is 20 × 25 = 500, the whole
        // starting balance.
        assertEquals("20", text(activity, R.id.text_lines));
        assertEquals("25", text(activity, R.id.text_line_bet));
        assertEquals("500", text(activity, R.id.text_total_bet));
        // The dry spin sets a preset on every reel, each reporting its stop.
        assertTrue(play(() -> GameHost.sonic(activity).getResourcePlaybacks(R.raw.wheel_stopping).size() == 5));
    }

    @Test
    public void withoutAConnectionTheGateWaitsThenRestartsTheGameOrLeaves() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen opens behind the no-internet gate; the original
        // network info is kept so the connection can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SlotsGameActivity left = open(null);
        // Closing the gate leaves the game instead of waiting for the connection.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.isFinishing());

        SlotsGameActivity restarted = open(null);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof NoInternetDialog && gate.isShowing());
        // Three seconds offline keep the gate up; after the network is restored, one more second
        // is enough for the gate to react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(gate.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(gate.isShowing());
        // The gate restarts the game by destroying this screen; the latest dialog is then a
        // different one, because the gate itself is no longer showing.
        assertTrue(restarted.isDestroyed());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void spinsTakeTheStakeAndAutoSpinsCountDown() throws Exception {
        SlotsGameActivity activity = start();
        // One line at the lowest bet, so the 500 points pay for both spins whatever they win.
        choose(activity, R.id.button_lines, "1");
        // Two presses raise the auto-spin counter from 0 to 2.
        click(activity, R.id.button_autospins_up);
        click(activity, R.id.button_autospins_up);
        assertEquals("2", text(activity, R.id.text_autospins));

        click(activity, R.id.button_spin);
        // The line picker is disabled while the reels run; the spin button coming back means both
        // auto-spins have run.
        assertFalse(activity.findViewById(R.id.button_lines).isEnabled());
        assertTrue(play(() -> activity.findViewById(R.id.button_spin).isEnabled()));
        assertEquals("0", text(activity, R.id.text_autospins));
        // The screen's balance must equal the server's after both stakes and any wins.
        assertEquals(String.valueOf(serverBalance()), text(activity, R.id.text_balance));
        String history = TestSession.post("scripts/profile.php", "action=get_history&version=1&token="
                + SharedPrefs.getLoginToken(mContext)).getString("contents");
        // Splitting on the bet entry gives one more piece than there are entries, so 3 pieces mean
        // exactly two recorded bets of 25 (one line × 25).
        assertEquals(3, history.split("\"N\":\"Slots bet\",\"S\":\"-25\"").length);
    }

    @Test
    public void autoSpinCounterStaysWithinZeroToTwenty() {
        SlotsGameActivity activity = start();
        // Pressing down at 0 leaves the counter at 0, and 21 presses up stop at 20.
        click(activity, R.id.button_autospins_down);
        assertEquals("0", text(activity, R.id.text_autospins));
        for (int i = 0; i < 21; i++) {
            click(activity, R.id.button_autospins_up);
        }
        assertEquals("20", text(activity, R.id.text_autospins));
    }

    @Test
    public void aStakeOverTheBalanceIsDeniedAndTheControlsComeBack() throws Exception {
        SlotsGameActivity activity = start();
        // Bet max raises the line bet to 300 on all 20 lines: 20 × 300 = 6000, above the 500
        // balance, so the spin is denied and both the screen and the server keep 500.
        click(activity, R.id.button_bet_max);
        assertEquals("6000", text(activity, R.id.text_total_bet));
        click(activity, R.id.button_spin);
        assertTrue(play(() -> activity.findViewById(R.id.button_spin).isEnabled()));
        assertEquals("500", text(activity, R.id.text_balance));
        assertEquals(500, serverBalance());
    }

    @Test
    public void linesAndBetArePickedWithinTheServersRanges() {
        SlotsGameActivity activity = start();
        // The lines prompt offers 1 to 20. Cancelling closes it unchanged, and choosing 5 then
        // gives 5 × 25 = 125.
        SpinnerAdapter lines = prompt(activity, R.id.button_lines);
        assertEquals(20, lines.getCount());
        assertEquals("1", lines.getItem(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        choose(activity, R.id.button_lines, "5");
        assertEquals("5", text(activity, R.id.text_lines));
        assertEquals("125", text(activity, R.id.text_total_bet));

        SpinnerAdapter bets = prompt(activity, R.id.button_bet_per_line);
        // Bets run from 25 to 300 in steps of 25, which gives 12 entries; 5 lines at 100 make 500.
        assertEquals(12, bets.getCount());
        assertEquals("25", bets.getItem(0));
        assertEquals("300", bets.getItem(11));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        choose(activity, R.id.button_bet_per_line, "100");
        assertEquals("500", text(activity, R.id.text_total_bet));

        // Bet max raises only the line bet and keeps the 5 lines, so the total becomes 5 × 300 =
        // 1500.
        click(activity, R.id.button_bet_max);
        assertEquals("300", text(activity, R.id.text_line_bet));
        assertEquals("1500", text(activity, R.id.text_total_bet));
    }

    @Test
    public void infoScreenShowsTheMultipliersAndTheLines() {
        SlotsGameActivity game = start();
        click(game, R.id.button_info);
        // The info button starts GameInfoActivity; the test then opens it from the captured intent
        // into mScreens.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GameInfoActivity.class.getName(), intent.getComponent().getClassName());
        GameInfoActivity info = GameHost.open(mScreens, GameInfoActivity.class, intent);
        ViewPager pager = (ViewPager) info.findViewById(R.id.view_pager);

        RecyclerView rules = (RecyclerView) info.findViewById(R.id.list_rules_info_all);
        // The screen has six rules, with Treasure first, showing an icon and its own list of
        // counts; its count of 3 shows multiplier 3.0.
        assertEquals(6, rules.getAdapter().getItemCount());
        View treasure = rules.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Treasure", ((TextView) treasure.findViewById(R.id.text_title)).getText().toString());
        assertNotNull(((ImageView) treasure.findViewById(R.id.image_rule_icon)).getDrawable());
        RecyclerView counts = (RecyclerView) treasure.findViewById(R.id.list_rules_one_type);
        View first = counts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(mContext.getString(R.string.occurence_fmt, 3),
                ((TextView) first.findViewById(R.id.text_occurence_count)).getText().toString());
        assertEquals("3.0", ((TextView) first.findViewById(R.id.text_multiplier)).getText().toString());

        // The lines button turns the pager to page 1, which holds 20 numbered line tiles; the
        // multipliers button turns it back to page 0.
        click(info, R.id.button_lines);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView lines = (RecyclerView) info.findViewById(R.id.list_lines_tiles);
        assertEquals(20, lines.getAdapter().getItemCount());
        assertEquals("1", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_number)).getText().toString());

        click(info, R.id.button_multipliers);
        assertEquals(0, pager.getCurrentItem());
        click(info, R.id.button_close);
        assertTrue(info.isFinishing());
    }

    @Test
    public void loadingWaitsForTheSoundsWhichThenPlay() {
        // Opened without loadSounds, so the barrier gets only the game's side.
        SlotsGameActivity activity = open(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The game's answers reach the screen even when memory is collected while they are awaited.
        System.gc();
        // Game info and graphics come in, but the barrier holds until the sounds are loaded too.
        assertTrue(Host.await(() -> !text(activity, R.id.text_lines).isEmpty(), WAIT));
        // A condition that never holds makes await just let two seconds pass; the loading dialog
        // must still be up and the ambient sound not yet started.
        Host.await(() -> false, 2000);
        assertTrue(loading.isShowing());
        assertFalse(GameHost.ambient(activity).wasResourcePlayed(R.raw.slots_walla));

        GameHost.loadSounds(activity);
        assertTrue(Host.await(() -> activity.findViewById(R.id.button_spin).isEnabled(), WAIT));
        assertTrue(GameHost.ambient(activity).wasResourcePlayed(R.raw.slots_walla));

        click(activity, R.id.button_spin);
        assertTrue(GameHost.sonic(activity).wasResourcePlayed(R.raw.lever_pulled));
        assertTrue(play(() -> activity.findViewById(R.id.button_spin).isEnabled()));
        // All five reels rotate in the spin. The stop sound plays ten times: five from the dry
        // spin at load and five from this spin.
        assertEquals(5, GameHost.ambient(activity).getResourcePlaybacks(R.raw.wheel_rotating).size());
        assertEquals(10, GameHost.sonic(activity).getResourcePlaybacks(R.raw.wheel_stopping).size());
    }
}
