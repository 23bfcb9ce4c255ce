/*
 * Robolectric tests of the booster: the overlay windows of BoostService, dragging the roomba to
 * start a scan, the ScanResultsActivity that follows, and the roomba docking to screen edges.
 * Helpers start the service, record which windows it added, synthesize touches on the roomba and
 * take matching intents off Robolectric's queues. setUp hands the application to Host.setUp before
 * each test. idle drives the main looper in 16 ms frames because the overlay's animations never
 * end.
 */
package cash.app.art.booster;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import cash.app.art.R;
import cash.app.art.menu.MainScreen;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    private Application mApp;
    private ServiceController<BoostService> mService;
    private List<View> mWindows;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.setUp(mApp);
    }

    /**
     * Lets millis pass on the main thread, a frame at a time (the roomba and the target swing
     * forever, as do the lock screen's water and texts).
     */
    public static void idle(long millis) {
        // With the Choreographer paused, frame callbacks run only as the looper clock advances, so
        // each step below moves the animations by one frame.
        ShadowChoreographer.setPaused(true);
        // Rounds up to whole frames; for example, idle(100) runs 7 steps, 112 ms in all.
        for (long t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private void switchOn() {
        ShadowSettings.setCanDrawOverlays(true);
        // toggleBooster must accept once overlays are allowed; it leaves the service's start
        // intent on the queue, where start picks it up.
        assertTrue(BoostService.toggleBooster(mApp, true));
        start(shadowOf(mApp).getNextStartedService());
    }

    /** Creates the service; mWindows are the windows it adds: target, scan line, roomba. */
    private void start(Intent intent) {
        assertNotNull(intent);
        List<View> before = windows();
        mService = Robolectric.buildService(BoostService.class, intent).create();
        // Lets work that the service posted to the main thread run before the windows are listed.
        idle(100);
        mWindows = new ArrayList<>(windows());
        // Removing the windows that were already there leaves only this service's windows,
        // whatever an earlier screen added.
        mWindows.removeAll(before);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private WindowManager.LayoutParams roombaWindow() {
        return (WindowManager.LayoutParams) mWindows.get(2).getLayoutParams();
    }

    private View roomba() {
        return ((ViewGroup) mWindows.get(2)).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        roomba().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the roomba to (x, y), offsets from the centre, and holds it there for one more move. */
    private void dragTo(int x, int y) {
        // The finger moves by the difference between the target and the window's current place.
        // For example, with the window at x 540, dragTo(0, 0) moves it to a raw x of -340, a 540
        // px shift that brings the window to 0.
        int rawX = 200 + x - roombaWindow().x;
        int rawY = 200 + y - roombaWindow().y;
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
    }

    private ActivityController<ScanResultsActivity> results(Intent intent) {
        // Every bindService for BoostService now gets this running service's binder, so the
        // results screen talks to the service whose windows the test inspects.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, BoostService.class),
                new ComponentName(mApp, BoostService.class), mService.get().onBind(null));
        ActivityController<ScanResultsActivity> results = Robolectric.buildActivity(ScanResultsActivity.class, intent).setup();
        // 600 ms, 38 frames, lets the new screen's posted work and animations run.
        idle(600);
        return results;
    }

    /** The next intent of the queue (started activities, started or stopped services) that matches, or null. */
    public static Intent next(Supplier<Intent> queue, Predicate<Intent> match) {
        // Intents that don't match are taken off the queue and lost, so a later call on the same
        // queue will not see them.
        for (Intent intent = queue.get(); intent != null; intent = queue.get()) {
            if (match.test(intent)) return intent;
        }
        return null;
    }

    public static Predicate<Intent> of(Class<?> component) {
        // An intent without an explicit component never matches.
        return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(component.getName());
    }

    @Test
    public void switchOnRoombaDraggedToTheCentreScansAndShowsResults() throws Exception {
        MainScreen screen = new MainScreen();
        View boosterSwitch = screen.activity.findViewById(R.id.switch_booster);
        screen.activity.findViewById(R.id.btn_settings).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        boosterSwitch.performClick();
        // next skips any other services the main screen started and finds the BoostService intent.
        start(next(shadowOf(mApp)::getNextStartedService, of(BoostService.class)));
        assertEquals(3, mWindows.size());

        dragTo(0, 0);
        // 3100 ms of frames after the drag; by then the scan must be over and
        // ScanResultsActivity's start must be queued.
        idle(3100);
        Intent intent = next(shadowOf(mApp)::getNextStartedActivity, of(ScanResultsActivity.class));
        assertNotNull(intent);
        ActivityController<ScanResultsActivity> results = results(intent);
        ScanResultsActivity activity = results.get();
        // Keeps only the digits of the results text, so the check holds whatever words surround
        // the count, which must be 5 to 11 inclusive.
        int count = Integer.parseInt(((TextView) activity.findViewById(R.id.text_results)).getText().toString().replaceAll("\\D", ""));
        assertTrue(count >= 5 && count <= 11);
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);
        // The roomba is hidden while the results are shown, and it must be visible again once the
        // activity pauses and frames run.
        assertEquals(View.INVISIBLE, roomba().getVisibility());
        activity.findViewById(R.id.text_ok).performClick();
        assertTrue(activity.isFinishing());
        results.pause();
        idle(600);
        assertEquals(View.VISIBLE, roomba().getVisibility());
        results.stop().destroy();

        // A second results screen from the same intent tests the other button, which must lead to
        // SplashActivity and close the screen.
        activity = results(intent).get();
        activity.findViewById(R.id.text_go_to_adcash).performClick();
        assertNotNull(next(shadowOf(mApp)::getNextStartedActivity, of(SplashActivity.class)));
        assertTrue(activity.isFinishing());

        // Tapping the switch again must stop the service, and after destroy none of its windows
        // may remain.
        boosterSwitch.performClick();
        assertNotNull(next(shadowOf(mApp)::getNextStoppedService, of(BoostService.class)));
        mService.destroy();
        assertTrue(Collections.disjoint(mWindows, windows()));

        // Without the overlay permission the switch starts no booster.
        ShadowSettings.setCanDrawOverlays(false);
        // Clears earlier starts, so the check below sees only what this tap starts.
        shadowOf(mApp).clearStartedServices();
        boosterSwitch.performClick();
        assertNull(next(shadowOf(mApp)::getNextStartedService, of(BoostService.class)));
    }

    @Test
    public void roombaDocksToTheNearestEdgeAndKeepsItsPlace() {
        switchOn();
        // Integer halves; for example, a 1080x1920 screen gives 540 and 960. Window coordinates
        // count from the centre, so x = halfWidth is the right edge where the roomba starts.
        int halfWidth = mApp.getResources().getDisplayMetrics().widthPixels / 2;
        int halfHeight = mApp.getResources().getDisplayMetrics().heightPixels / 2;
        assertEquals(halfWidth, roombaWindow().x);

        // Let go nearer to the top than to the right edge it started on.
        dragTo(halfWidth - 60, -(halfHeight - 30));
        // After the release the roomba snaps to an edge; 600 ms of frames finish that move before
        // the service is destroyed.
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(600);
        mService.destroy();
        // A new service must put the roomba back where it docked. On a 1920 px high screen the
        // drag ends at y -930, 30 px from the top but 60 px from the right, so it docks at -960
        // and keeps x.
        switchOn();
        assertEquals(halfWidth - 60, roombaWindow().x);
        assertEquals(-halfHeight, roombaWindow().y);
    }

    @Test
    public void scanStartsOnlyWithinTheRoombasWidthOfTheCentre() {
        switchOn();
        // The roomba window's width in pixels; for example, with 150 the first drag lands at 152,
        // just outside the start zone, and the second at 148, just inside.
        int width = mWindows.get(2).getWidth();
        dragTo(width + 2, 0);
        idle(3100);
        assertNull(next(shadowOf(mApp)::getNextStartedActivity, of(ScanResultsActivity.class)));

        // dragTo reads the window's current x, so this drag still lands at width - 2 from the
        // centre although the first one moved the roomba.
        dragTo(width - 2, 0);
        idle(3100);
        assertNotNull(next(shadowOf(mApp)::getNextStartedActivity, of(ScanResultsActivity.class)));
    }

    @Test
    public void targetShowsOnlyWhileTheRoombaIsHeld() {
        switchOn();
        View target = ((ViewGroup) mWindows.get(0)).getChildAt(0);
        // Only a press, with no move: holding alone must show the target in window 0, and
        // releasing must hide it completely.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        idle(600);
        assertEquals(View.VISIBLE, target.getVisibility());
        touch(MotionEvent.ACTION_UP, 200, 200);
        idle(600);
        assertEquals(View.GONE, target.getVisibility());
    }

    @Test
    public void floatingViewAttachedAgainMovesItsViewToTheNewWindow() {
        FloatingView<View> floating = new FloatingView<>();
        View view = new View(mApp);
        floating.attach(view, 32, 32);
        // Attaching the same view a second time must move it into the new window instead of
        // failing because it already has a parent. That window must also be one of the window
        // manager's views.
        floating.attach(view, 32, 32);
        assertSame(floating.getViewGroup(), view.getParent());
        assertTrue(windows().contains(floating.getViewGroup()));
    }
}
