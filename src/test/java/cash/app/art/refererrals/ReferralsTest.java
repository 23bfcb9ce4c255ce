/*
 * Checks the referrals screen against a second account created straight on the server. The friend
 * registers and reads an invite code, then MainScreen logs in the user, who reads their own code
 * through their session. The screen must show the user's code and zero stats. It must turn down a
 * wrong code and then take the friend's code.
 */
package cash.app.art.refererrals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.menu.MainScreen;

import static cash.app.art.menu.MainScreen.await;
import static cash.app.art.menu.MainScreen.awaitToast;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {

    @Test
    public void showsTheStatsAndTakesAFriendsCode() throws Exception {
        // An empty token makes this a plain registration; the friend's token from the answer reads
        // the friend's invite code.
        JSONObject friend = TestSession.post("scripts/account.php", "action=register&username=" + TestSession.newUsername() + "&password=Secret123&token=&version=1");
        String friendCode = TestSession.post("scripts/profile.php", "action=get_invite_stats&version=1&token=" + friend.getString("token")).getString("invite_code");

        MainScreen screen = new MainScreen();
        String ownCode = screen.post("action=get_invite_stats").getString("invite_code");
        screen.tapTile(MainScreen.REFERRALS);
        ReferralsFragment referrals = screen.fragment(ReferralsFragment.class);
        // The enter-code button becomes visible once the stats have loaded, so the checks below
        // see loaded values.
        await(() -> referrals.mEnterCodeBtn.getVisibility() == View.VISIBLE);
        assertEquals(ownCode, referrals.mUserInviteCodeView.getText().toString());
        assertEquals("0", referrals.mTotalRefereesView.getText().toString());
        assertEquals("0", referrals.mEarnedView.getText().toString());
        // The text states the reward: each side of a code gets 50 points.
        assertEquals("Give your invite code to your friends. When a friend enters it, you both get 50 points. Up to 100 friends can use your code.",
                referrals.mHowItWorksView.getText().toString());

        referrals.mEnterCodeBtn.performClick();
        MainScreen.enter("NOCODE");
        awaitToast(screen.activity.getString(R.string.code_fail));
        // After a refused code the button stays, so the user can try again.
        assertEquals(View.VISIBLE, referrals.mEnterCodeBtn.getVisibility());

        referrals.mEnterCodeBtn.performClick();
        MainScreen.enter(friendCode);
        // 500 + 50 = 550 points once the friend's code is taken; the button then hides, so a code
        // can be entered only once.
        await(() -> screen.balance().equals("550 points"));
        assertEquals(View.GONE, referrals.mEnterCodeBtn.getVisibility());
    }
}
