/*
 * Exercises push handling and the broadcasts that reschedule checks. Each test saves WelnoDex
 * params for a new user. It then drives FcmPushReceiverService, the token service, and the boot
 * and package-removed receivers. Outcomes are read from the shadow notification and alarm
 * managers. Pushes with the SDK's extras are shown under notification id 159753, while other
 * pushes keep the app's own notification. Alarms are fired by sending their PendingIntents and
 * idling the main looper.
 */
package org.welnodex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import cash.app.art.fcm.FcmPushReceiverService;
import cash.app.art.startup.SplashActivity;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application mApp;
    private ShadowNotificationManager mNotifications;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
        DeviceInfo.saveParams(mApp, new WelnoDex.Params.Builder(TestDevice.newUserId()).build());
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    /** A push as the messaging service gets it: its data as the start intent's extras. */
    private Notification push(Intent data, int notificationId) {
        // setClass points the intent at the messaging service, and the push data travels as the
        // intent's extras.
        Robolectric.buildService(FcmPushReceiverService.class, data.setClass(mApp, FcmPushReceiverService.class)).create().startCommand(0, 1);
        // Waits up to 10 seconds for the notification. If none appears, the returned value is null
        // and the caller's assertion fails.
        Host.await(() -> mNotifications.getNotification(notificationId) != null, 10000);
        return mNotifications.getNotification(notificationId);
    }

    @Test
    public void sdkPushShowsANotificationThatOpensTheOfferUntilItExpires() throws Exception {
        // The expiration is sent as a string of epoch milliseconds, one hour ahead.
        long expires = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        Notification notification = push(new Intent().putExtra("welnodex_push_message", "New offer for you")
                .putExtra("welnodex_offer", "com.example.wordpuzzle")
                .putExtra("welnodex_push_expiration_time_ms", String.valueOf(expires)), 159753);
        assertEquals("New offer for you", shadowOf(notification).getContentText());

        // Sending the content intent starts the wall, which carries params naming the offer's
        // package to open, and then the splash screen, in that order.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wall = shadowOf(mApp).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.wordpuzzle", wall.<WelnoDex.Params>getParcelableExtra("extra_params").getOpenOfferPackageName());

        ShadowAlarmManager.ScheduledAlarm expiry = mAlarms.getNextScheduledAlarm();
        // The expiry alarm is set at exactly the push's expiration time, and firing it removes the
        // notification.
        assertEquals(expires, expiry.getTriggerAtMs());
        expiry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification(159753));
    }

    @Test
    public void appsOwnNotificationPushStillShows() {
        // A push carrying the messaging notification keys shows under id 0 with its title, and
        // nothing is posted under the SDK's id.
        Notification notification = push(new Intent().putExtra("gcm.notification.title", "Bonus")
                .putExtra("gcm.notification.body", "Your daily bonus is waiting"), 0);
        assertEquals("Bonus", shadowOf(notification).getContentTitle());
        assertEquals(null, mNotifications.getNotification(159753));
    }

    @Test
    public void tokenServiceRegistersTheTokenOnce() throws Exception {
        // The token is fetched first. Two rounds of started services, with a wait for the second
        // to be queued, must end with the token stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        TestDevice.runStartedServices();
        Host.await(() -> shadowOf(mApp).peekNextStartedService() != null, 10000);
        TestDevice.runStartedServices();
        assertTrue(Host.await(() -> token.equals(DeviceInfo.getStoredToken(mApp)), 10000));
    }

    @Test
    public void bootAndPackageRemovalRescheduleTheChecks() {
        // A kept app installed now with a 24-hour keep time, so its check is a day away when the
        // device boots.
        OffersHistoryHolder.addInstalledApp(mApp, ApiClient.getInstance(mApp).getGson().fromJson("{'id': 'wx-101',"
                + " 'packagename': 'com.example.wordpuzzle', 'status': 0, 'hours_to_keep': 24, 'minutes_to_use_values': '0',"
                + " 'usage_type': 'no_usage', 'install_timestamp': " + System.currentTimeMillis() / 1000 + "}", PendingApp.class));
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar reminder = Calendar.getInstance();
        // After boot the next alarm is the 17:00 daily reminder, and one second later the
        // submission service has been started.
        reminder.setTimeInMillis(mAlarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(17, reminder.get(Calendar.HOUR_OF_DAY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SubmitAppInstalledService.class.getName(), TestDevice.nextStartedService().getComponent().getClassName());

        // Removed before its keep time, the app's check comes within a minute instead of a day. (The
        // system's broadcast is sent to the manifest's receiver by name: Robolectric does not match
        // its package: data filter.)
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.wordpuzzle")).setClass(mApp, AppRemovedReceiver.class));
        assertTrue(Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Intent check = TestDevice.nextStartedService();
            return check != null && "PendingAppsCheckerService_com.example.wordpuzzle".equals(check.getStringExtra("tag"));
        }, 5000));
    }
}
