/*
 * Tests the rewards list of a fresh 500-point user through its adapter and its reward dialogs.
 * setUp waits until the four groups have loaded and the spinner has stopped. claim taps a row and
 * returns the dialog only if a new one opened. The tests claim a reward, check the balance and the
 * history tab, let the server refuse claims, and check that leaving the screen removes its pages.
 */
package cash.app.art.rewards.list;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cash.app.art.R;
import cash.app.art.menu.MainScreen;
import cash.app.art.rewards.history.RewardsHistoryFragment;

import static cash.app.art.menu.MainScreen.await;
import static cash.app.art.menu.MainScreen.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private MainScreen mScreen;
    private RewardsListFragment mList;
    private RewardAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        mScreen = new MainScreen();
        mScreen.tapTile(MainScreen.REWARDS);
        await(() -> mScreen.fragment(RewardsListFragment.class) != null);
        mList = mScreen.fragment(RewardsListFragment.class);
        // The adapter is read once; the tests reuse it for groups, children and fresh row views.
        mAdapter = (RewardAdapter) mList.mExpandListView.getExpandableListAdapter();
        await(() -> mAdapter.getGroupCount() == 4 && !mList.mSwipeRefreshLayout.isRefreshing());
    }

    /** Taps a reward; waits for its dialog when it opens one. */
    private Dialog claim(int group, int child) {
        // The latest dialog from before the tap tells apart a new dialog from one left over, so
        // null means the tap opened none, as when points are short.
        Dialog before = ShadowDialog.getLatestDialog();
        mAdapter.getChildView(group, child, false, null, mList.mExpandListView).performClick();
        // A claim tap may start a refresh, so the result is read only after it stops.
        await(() -> !mList.mSwipeRefreshLayout.isRefreshing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void claimsARewardAndListsItInTheHistoryTab() throws Exception {
        assertEquals("Bank transfer", mAdapter.getGroup(0).type);
        assertEquals(3, mAdapter.getChildrenCount(0));

        // Each claim shows its own reward, the second too.
        Dialog bank = claim(0, 0);
        assertEquals("$1 Bank transfer", text(bank, R.id.r_title));
        bank.findViewById(R.id.cancel).performClick();
        Dialog shop = claim(1, 0);
        assertEquals("$1 Shop card", text(shop, R.id.r_title));
        // A shop card costs 400 points and asks for one field, so field2 is hidden.
        assertEquals("400", text(shop, R.id.price));
        assertEquals(View.GONE, shop.findViewById(R.id.field2).getVisibility());

        shop.findViewById(R.id.ok).performClick();
        // OK with the field empty only toasts and sends nothing.
        awaitToast(mScreen.activity.getString(R.string.fill_in_the_fields));
        ((EditText) shop.findViewById(R.id.field1)).setText("player@example.com");
        shop.findViewById(R.id.ok).performClick();
        awaitToast(mScreen.activity.getString(R.string.request_success));
        // 500 − 400 = 100 points remain after the claim.
        assertEquals("100 points", mScreen.balance());

        // With 100 points the bank transfer opens no dialog, only the not-enough-points toast.
        assertEquals(null, claim(0, 0));
        awaitToast(mScreen.activity.getString(R.string.not_enough_points));

        // The history button turns the pager to the history page, which fragment finds among the
        // child fragments.
        mScreen.activity.findViewById(R.id.btn_history).performClick();
        View page = mScreen.fragment(RewardsHistoryFragment.class).getView();
        // A pull reloads the history, so the new claim shows as one pending row.
        MainScreen.pull((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout));
        RecyclerView history = (RecyclerView) page.findViewById(R.id.recycler_view);
        await(() -> history.getChildCount() == 1);
        View row = history.getChildAt(0);
        assertEquals("$1 Shop card", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void dialogAsksForEachFieldAndTheServerJudgesTheClaim() {
        RewardItem game = mAdapter.getChild(2, 0);
        // The dialog is opened straight from the fragment with the first reward of group 2, which
        // asks for two fields.
        mList.showRewardDialog(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Game user name", text(dialog, R.id.field2_caption));
        ((EditText) dialog.findViewById(R.id.field1)).setText("player@example.com");
        dialog.findViewById(R.id.ok).performClick();
        awaitToast(mScreen.activity.getString(R.string.fill_in_the_fields));
        // With field2 empty the dialog stays open and nothing is sent.
        assertTrue(dialog.isShowing());

        // 2000 points asked, 500 held: the server refuses.
        ((EditText) dialog.findViewById(R.id.field2)).setText("player1");
        dialog.findViewById(R.id.ok).performClick();
        // Once both fields are filled the dialog closes before the server answers.
        assertFalse(dialog.isShowing());
        awaitToast(mScreen.activity.getString(R.string.not_enough_points));

        // A reward item the server does not know is refused as invalid, and the balance stays at
        // 500.
        mList.getGift(new RewardItem("gone", game.group, "Gone", "", "$1", 1, "same"), new RewardInfo("a", "Email", null, null));
        awaitToast(mScreen.activity.getString(R.string.invalid_reward));
        assertEquals("500 points", mScreen.balance());
    }

    @Test
    public void leavingTheRewardsScreenTakesItsPagesAlong() {
        mScreen.activity.onBackPressed();
        // Both nulls from the recursive search show that the list page and the history page left
        // with the screen.
        assertNull(mScreen.fragment(RewardsListFragment.class));
        assertNull(mScreen.fragment(RewardsHistoryFragment.class));
    }
}
