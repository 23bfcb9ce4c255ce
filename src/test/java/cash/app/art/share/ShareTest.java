/*
 * Tests the share screen's three networks, Facebook, VK and Google+, each paying a weekly bonus.
 * setUp only logs in, and openShare builds MainActivity afterwards, so tests can first change the
 * session or the server. Share results are fed back through the shadow activity, and the bonus
 * icons' drawables show which bonuses are open. The h1600dp qualifier lets every row be laid out
 * as a child. A paid share moves the balance from 500 to 600.
 */
package cash.app.art.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cash.app.art.R;
import cash.app.art.TestSession;
import cash.app.art.common.SharedPrefs;
import cash.app.art.main.MainActivity;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShareTest {

    private Application mApp;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Host.setUp(mApp);
        TestSession.logIn(mApp);
    }

    private void openShare() {
        // Built here rather than in setUp, so each test can replace the token or act on the server
        // before the screen loads.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        RecyclerView menu = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        // The share tile is found by its label instead of by position, and every tile with that
        // label is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.text_name);
            if (name.getText().toString().equals(mActivity.getString(R.string.share)))
                menu.getChildAt(i).performClick();
        }
        assertTrue(Host.await(() -> mActivity.getCurrentFragment(ShareFragment.class) != null, 2000));
        mList = (ListView) mActivity.getCurrentFragment(ShareFragment.class).getView().findViewById(R.id.list_view);
        ShadowToast.reset();
    }

    /** Row 0 Facebook, 1 VK, 2 Google+. */
    private boolean bonusOpen(int row) {
        ImageView icon = (ImageView) mList.getChildAt(row).findViewById(R.id.image_bonus);
        // Open means the icon was made from shape_bonus_available; any other drawable counts as
        // closed.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.shape_bonus_available;
    }

    private void tap(int row) {
        mList.getChildAt(row).performClick();
    }

    private boolean toasted(int text) {
        return Host.await(() -> mActivity.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private String balance() {
        return ((TextView) mActivity.findViewById(R.id.balance_view)).getText().toString();
    }

    /**
     * 600 points is one 100-point payout, so a second payout would fail the check.
     */
    private void assertSharedOnce() {
        assertTrue(toasted(R.string.thank_you_for_sharing));
        assertEquals(mActivity.getString(R.string.balance_fmt_string, 600), balance());
    }

    @Test
    public void googlePlusShareCarriesInviteCodeAndPaysOncePerWeek() throws Exception {
        // The code is read on the server before the screen opens, to check that the shared text
        // carries it.
        String inviteCode = TestSession.post("scripts/profile.php", "action=get_share_info&version=1&token="
                + SharedPrefs.getLoginToken(mApp)).getString("invite_code");
        openShare();
        assertTrue(Host.await(() -> bonusOpen(0) && bonusOpen(1) && bonusOpen(2), 10000));

        tap(2);
        IntentForResult share = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(9001, share.requestCode);
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).contains(inviteCode));
        // A cancelled share must pay nothing, so after 500 ms there is still no toast.
        shadowOf(mActivity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        Host.await(() -> false, 500);
        assertNull(ShadowToast.getLatestToast());

        tap(2);
        share = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertSharedOnce();
        // Only the Google+ bonus closes; Facebook's stays open, so each network's bonus is kept
        // apart.
        assertTrue(Host.await(() -> !bonusOpen(2), 10000));
        assertTrue(bonusOpen(0));

        tap(2);
        share = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(share.intent, Activity.RESULT_OK, null);
        // A second share in the same week is refused with its own toast.
        assertTrue(toasted(R.string.you_get_a_bonus_only_once_a_week));
    }

    @Test
    public void facebookShareDialogPaysOnItsSuccess() {
        // A device grants the manifest's INTERNET permission at install.
        shadowOf(mApp).grantPermissions(android.Manifest.permission.INTERNET);
        openShare();
        tap(0);
        IntentForResult share = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
        // The link the Facebook dialog receives must be the share_link string.
        assertEquals(mActivity.getString(R.string.share_link),
                NativeProtocol.getMethodArgumentsFromIntent(share.intent).getBundle("params").getString("link"));

        Bundle post = new Bundle();
        post.putString("post_id", "1_2");
        // The result intent carries a post_id as a completed post would, which is what pays.
        shadowOf(mActivity).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, post, null));
        assertSharedOnce();
    }

    @Test
    public void vkLogsInFirstThenSharesThroughItsDialog() {
        openShare();
        tap(1);
        IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
        // Without a saved VK token the first tap starts VK's login instead of sharing.
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());

        // VK's log-in stores its token, then answers the app.
        VKAccessToken.tokenFromUrlString("access_token=vk1&user_id=1&expires_in=0").save();
        shadowOf(mActivity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // After the login result the share dialog is added as a fragment tagged "VK Share Dialog".
        Host.await(() -> false, 300);
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag("VK Share Dialog");

        // VK's wall.post answer reaches the listener the manager registered.
        VKShareDialogBuilder.VKShareDialogListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mDelegate"), "mListener");
        listener.onVkShareComplete(1);
        assertSharedOnce();
    }

    @Test
    public void shareWithoutValidSessionShowsNoBonusAndFails() {
        // With token "0" the server's bonus state cannot load, so after a second all three icons
        // stay closed.
        SharedPrefs.setLoginToken(mApp, "0");
        openShare();
        Host.await(() -> false, 1000);
        assertTrue(!bonusOpen(0) && !bonusOpen(1) && !bonusOpen(2));

        tap(2);
        IntentForResult share = shadowOf(mActivity).getNextStartedActivityForResult();
        // A share that succeeds still fails on the server and shows the generic error toast.
        shadowOf(mActivity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(toasted(R.string.something_went_wrong));
    }

    @Test
    public void bonusIconsAreFetchedAgainOnResume() throws Exception {
        openShare();
        mController.pause();
        // A Google+ share recorded on the server while the screen is paused must show after
        // resume, so the icons are fetched again on resume.
        TestSession.post("scripts/profile.php", "action=share&where=gplus&version=1&token=" + SharedPrefs.getLoginToken(mApp));
        mController.resume();
        assertTrue(Host.await(() -> bonusOpen(0) && !bonusOpen(2), 10000));
    }
}
