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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cash.app.art.R;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    private Application mApp;
    private ServiceController<BoostService> mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.installSigningCertificate(mApp);
        // The roomba and the target swing forever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets millis pass on the main thread, a frame at a time. */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private void switchOn() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(BoostService.toggleBooster(mApp, true));
        mService = Robolectric.buildService(BoostService.class, shadowOf(mApp).getNextStartedService()).create();
        idle(100);
    }

    /** The overlay windows: target, scan line, roomba. */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private WindowManager.LayoutParams roombaWindow() {
        return (WindowManager.LayoutParams) overlays().get(2).getLayoutParams();
    }

    private View roomba() {
        return ((ViewGroup) overlays().get(2)).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        roomba().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the roomba to (x, y) from the centre and holds it there for one more move. */
    private void dragTo(int x, int y) {
        int rawX = 200 + x - roombaWindow().x;
        int rawY = 200 + y - roombaWindow().y;
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
    }

    private ActivityController<ScanResultsActivity> results(Intent intent) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, BoostService.class),
                new ComponentName(mApp, BoostService.class), mService.get().onBind(null));
        ActivityController<ScanResultsActivity> results = Robolectric.buildActivity(ScanResultsActivity.class, intent).setup();
        idle(600);
        return results;
    }

    @Test
    public void roombaDraggedToTheCentreScansAndShowsResults() {
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(BoostService.toggleBooster(mApp, true));
        assertNull(shadowOf(mApp).getNextStartedService());
        switchOn();
        List<View> windows = overlays();
        assertEquals(3, windows.size());

        dragTo(0, 0);
        idle(3100);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScanResultsActivity> results = results(intent);
        ScanResultsActivity activity = results.get();
        int count = Integer.parseInt(((TextView) activity.findViewById(R.id.text_results)).getText().toString().replaceAll("\\D", ""));
        assertTrue(count >= 5 && count <= 11);
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.INVISIBLE, roomba().getVisibility());
        activity.findViewById(R.id.text_ok).performClick();
        assertTrue(activity.isFinishing());
        results.pause();
        idle(600);
        assertEquals(View.VISIBLE, roomba().getVisibility());
        results.stop().destroy();

        activity = results(intent).get();
        activity.findViewById(R.id.text_go_to_adcash).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        assertFalse(BoostService.toggleBooster(mApp, false));
        assertEquals(BoostService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        mService.destroy();
        assertTrue(Collections.disjoint(windows, overlays()));
    }

    @Test
    public void roombaDocksToTheNearestEdgeAndKeepsItsPlace() {
        switchOn();
        int halfWidth = mApp.getResources().getDisplayMetrics().widthPixels / 2;
        int halfHeight = mApp.getResources().getDisplayMetrics().heightPixels / 2;
        assertEquals(halfWidth, roombaWindow().x);

        // Let go nearer to the top than to the right edge it started on.
        dragTo(halfWidth - 60, -(halfHeight - 30));
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(600);
        mService.destroy();
        switchOn();
        assertEquals(halfWidth - 60, roombaWindow().x);
        assertEquals(-halfHeight, roombaWindow().y);
    }

    @Test
    public void scanStartsOnlyWithinTheRoombasWidthOfTheCentre() {
        switchOn();
        int width = overlays().get(2).getWidth();
        dragTo(width + 2, 0);
        idle(3100);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        dragTo(width - 2, 0);
        idle(3100);
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
    }
}
