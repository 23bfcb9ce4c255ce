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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import cash.app.art.R;
import cash.app.art.booster.BoostService;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;
import stubs.host.HostWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWallpaper.class)
public class LockScreenTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.installSigningCertificate(mApp);
        // The lock page's water and text pulse never stop: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets millis pass on the main thread, a frame at a time. */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private ServiceController<LockScreenService> switchOn() {
        mApp.startService(new Intent(mApp, LockScreenService.class));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, LockScreenService.class),
                new ComponentName(mApp, LockScreenService.class), service.get().onBind(started));
        return service;
    }

    /** The screen goes off; returns the lock screen the service opens, or null. */
    private ActivityController<LockScreenActivity> screenOff() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        Intent lock = shadowOf(mApp).getNextStartedActivity();
        if (lock == null) return null;
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        ActivityController<LockScreenActivity> activity = Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
        idle(1500);
        return activity;
    }

    private void phone(String state) {
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle(100);
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffShowsLockScreenAndItsPagesLeaveIt() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(BoostService.toggleBooster(mApp, true));
        ServiceController<BoostService> booster = Robolectric.buildService(BoostService.class, shadowOf(mApp).getNextStartedService()).create();
        View roomba = ((ViewGroup) ((ShadowWindowManagerImpl) shadowOf((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE))).getViews().get(2)).getChildAt(0);
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ServiceController<LockScreenService> service = switchOn();

        ActivityController<LockScreenActivity> lock = screenOff();
        LockScreenActivity activity = lock.get();
        assertFalse(text(activity, R.id.clock_view).isEmpty());
        assertFalse(text(activity, R.id.textview_date).isEmpty());
        assertEquals("45%", text(activity, R.id.textview_battery));
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.INVISIBLE, roomba.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
        lock.userLeaving();
        idle(1000);
        assertEquals(View.VISIBLE, roomba.getVisibility());
        lock.pause().stop().destroy();

        activity = screenOff().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(SplashActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        mApp.stopService(new Intent(mApp, LockScreenService.class));
        assertEquals(LockScreenService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        booster.destroy();
    }

    @Test
    public void noLockScreenDuringACall() {
        switchOn();
        ActivityController<LockScreenActivity> lock = screenOff();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        assertNull(screenOff());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(screenOff());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(screenOff());
    }
}
