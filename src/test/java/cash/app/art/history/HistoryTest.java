/*
 * Opens the history tile on a logged-in MainScreen and checks the single row a new account sees.
 * It then records a reward claim through MainScreen.post and pulls to refresh. The new debit must
 * appear first, signed, while the header balance follows it. Rows arrive asynchronously, so await
 * polls for each state before anything is asserted.
 */
package cash.app.art.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cash.app.art.R;
import cash.app.art.menu.MainScreen;

import static cash.app.art.menu.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Throws ClassCastException if the id does not name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheHistoryOnResumeAndOnPull() throws Exception {
        MainScreen screen = new MainScreen();
        screen.tapTile(MainScreen.HISTORY);
        HistoryFragment history = screen.fragment(HistoryFragment.class);
        RecyclerView list = history.mRecyclerView;
        // Waiting for both one row and a stopped spinner makes the assertions run only after the
        // load has finished.
        await(() -> list.getChildCount() == 1 && !history.mSwipeRefreshLayout.isRefreshing());
        assertEquals("Welcome bonus", text(list.getChildAt(0), R.id.text_title));
        assertEquals("500", text(list.getChildAt(0), R.id.text_points));
        // The date must be a four-digit year, two-digit month and day, a comma and a space, then
        // two-digit hours and minutes.
        assertTrue(text(list.getChildAt(0), R.id.text_date).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d"));

        // A debit made elsewhere shows, newest first, with its sign, and the header follows it.
        screen.post("action=claim_reward&id=shop-1");
        MainScreen.pull(history.mSwipeRefreshLayout);
        // The welcome 500 minus the 400 debit leaves 100, so the header text confirms that the
        // balance was refetched too.
        await(() -> list.getChildCount() == 2 && screen.balance().equals("100 points"));
        assertEquals("Reward: $1 Shop card", text(list.getChildAt(0), R.id.text_title));
        assertEquals("-400", text(list.getChildAt(0), R.id.text_points));
    }
}
