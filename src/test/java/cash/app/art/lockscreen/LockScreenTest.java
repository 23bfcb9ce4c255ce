/*
 * Drives LockScreenService through Robolectric's shadows: enabling the switch starts the service,
 * a screen-off broadcast makes it start LockScreenActivity, and the activity's pages send the user
 * home or to SplashActivity. The booster overlay stays hidden while the lock screen is up.
 * Phone-state broadcasts suppress the lock screen during a call. The helpers share the application
 * object, and screenOff depends on a service having been started and created first.
 */
package cash.app.art.lockscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import cash.app.art.R;
import cash.app.art.booster.BoostService;

import cash.app.art.menu.MainScreen;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;
import stubs.host.HostWallpaper;

import static cash.app.art.booster.BoosterTest.idle;
import static cash.app.art.booster.BoosterTest.next;
import static cash.app.art.booster.BoosterTest.of;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWallpaper.class)
public class LockScreenTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.setUp(mApp);
    }

    /**
     * The service is created from the intent that started it, and its binder is registered so that
     * a later bindService on an intent for this class reaches this instance. A missing start
     * intent fails at the null check and not later.
     */
    private ServiceController<LockScreenService> start(Intent started) {
        assertNotNull(started);
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, LockScreenService.class),
                new ComponentName(mApp, LockScreenService.class), service.get().onBind(started));
        return service;
    }

    /** The screen goes off; returns the lock screen the service opens, or null. */
    private ActivityController<LockScreenActivity> screenOff() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The idle lets the screen-off receiver run before the started activities are scanned.
        idle(100);
        // next scans the started activities for one that targets LockScreenActivity and returns
        // null when none was started.
        Intent lock = next(shadowOf(mApp)::getNextStartedActivity, of(LockScreenActivity.class));
        if (lock == null) return null;
        ActivityController<LockScreenActivity> activity = Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
        // Lets work posted during the activity's setup run before the caller reads the clock,
        // date, battery and ad views.
        idle(1500);
        return activity;
    }

    /**
     * Sends a phone-state change carrying the given state, then idles so the service's receiver
     * handles it.
     */
    private void phone(String state) {
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle(100);
    }

    /**
     * Returns every view added through the WindowManager, including the booster's overlays.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchOnScreenOffShowsLockScreenAndItsPagesLeaveIt() throws Exception {
        MainScreen screen = new MainScreen();
        View lockSwitch = screen.activity.findViewById(R.id.switch_lockscreen);
        screen.activity.findViewById(R.id.btn_settings).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        // A snapshot taken before the booster starts lets removeAll keep only the windows the
        // booster adds.
        List<View> before = windows();
        screen.activity.findViewById(R.id.switch_booster).performClick();
        ServiceController<BoostService> booster = Robolectric.buildService(BoostService.class,
                next(shadowOf(mApp)::getNextStartedService, of(BoostService.class))).create();
        List<View> overlays = new ArrayList<>(windows());
        overlays.removeAll(before);
        // Relies on the booster adding its windows in a fixed order, with the view that gets
        // hidden under the third one.
        View roomba = ((ViewGroup) overlays.get(2)).getChildAt(0);
        // A sticky broadcast reaches receivers registered later as well, so the lock screen reads
        // level 45 of scale 100 and shows "45%".
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        lockSwitch.performClick();
        ServiceController<LockScreenService> service = start(next(shadowOf(mApp)::getNextStartedService, of(LockScreenService.class)));

        ActivityController<LockScreenActivity> lock = screenOff();
        LockScreenActivity activity = lock.get();
        assertFalse(text(activity, R.id.clock_view).isEmpty());
        assertFalse(text(activity, R.id.textview_date).isEmpty());
        assertEquals("45%", text(activity, R.id.textview_battery));
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);
        // The booster's overlay is hidden while the lock screen is showing.
        assertEquals(View.INVISIBLE, roomba.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Page 0 starts a home-category activity and finishes the lock screen. Once the user
        // leaves, the overlay shows again.
        assertNotNull(next(shadowOf(mApp)::getNextStartedActivity, intent -> intent.hasCategory(Intent.CATEGORY_HOME)));
        assertTrue(activity.isFinishing());
        lock.userLeaving();
        idle(1000);
        assertEquals(View.VISIBLE, roomba.getVisibility());
        lock.pause().stop().destroy();

        // A second screen-off opens a new lock screen. Its page 2 starts SplashActivity and
        // finishes the activity.
        activity = screenOff().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertNotNull(next(shadowOf(mApp)::getNextStartedActivity, of(SplashActivity.class)));
        assertTrue(activity.isFinishing());

        lockSwitch.performClick();
        // Turning the switch off stops the service. After the service is destroyed, a screen-off
        // opens no lock screen.
        assertNotNull(next(shadowOf(mApp)::getNextStoppedService, of(LockScreenService.class)));
        service.destroy();
        assertNull(screenOff());
        booster.destroy();
    }

    @Test
    public void noLockScreenDuringACall() {
        start(new Intent(mApp, LockScreenService.class));
        ActivityController<LockScreenActivity> lock = screenOff();
        // A ringing phone finishes a lock screen that is already open.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        // While the phone rings or is off hook, screen-off shows nothing. Only the idle state
        // brings the lock screen back.
        assertNull(screenOff());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(screenOff());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(screenOff());
    }
}
