/*
 * Checks that each screen shows its own failure toast when the server refuses the session. A
 * normal login lets MainScreen finish loading, then the stored token is swapped for one the server
 * does not know. The screens are then opened one after another from the menu, so one activity
 * carries every step.
 */
package cash.app.art.menu;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;

import static cash.app.art.menu.MainScreen.await;
import static cash.app.art.menu.MainScreen.awaitToast;

/** Each screen's failure branch: the backend refuses every call of a session it no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class RevokedSessionTest {

    @Test
    public void eachScreenTellsOfTheRefusal() throws Exception {
        MainScreen screen = new MainScreen();
        // The swap comes after the constructor has loaded the balance, so only the calls the
        // screens make from here on use the unknown token.
        SharedPrefs.setLoginToken(screen.app, "revoked");

        screen.tapTile(MainScreen.DAILY);
        awaitToast(screen.activity.getString(R.string.something_went_wrong));

        screen.tapTile(MainScreen.REFERRALS);
        awaitToast(screen.activity.getString(R.string.failed_loading_referees));
        // Back returns to the menu, so the next tapTile finds the menu list again.
        screen.activity.onBackPressed();

        screen.tapTile(MainScreen.SUPPORT);
        awaitToast(screen.activity.getString(R.string.failed_loading_messages));
        // The new-message button opens the entry dialog that enter fills and submits.
        screen.activity.findViewById(R.id.new_message_btn).performClick();
        MainScreen.enter("Hello");
        awaitToast(screen.activity.getString(R.string.failed_sending_message));
        screen.activity.onBackPressed();

        screen.tapTile(MainScreen.REWARDS);
        await(() -> screen.activity.findViewById(R.id.expandable_list_view) != null);
        ExpandableListView rewards = (ExpandableListView) screen.activity.findViewById(R.id.expandable_list_view);
        // The list still fills with its four groups under the revoked token. Only the claim below
        // is refused.
        await(() -> rewards.getExpandableListAdapter().getGroupCount() == 4);
        // The adapter builds a fresh view for group 1, child 0, and clicking it sends the claim as
        // a tap on that row would.
        rewards.getExpandableListAdapter().getChildView(1, 0, false, null, rewards).performClick();
        awaitToast(screen.activity.getString(R.string.failed_request_reward));
    }
}
