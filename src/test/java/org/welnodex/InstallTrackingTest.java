/*
 * Drives an offer install end to end on the test device. A tap on the wall starts tracking, the
 * package-added broadcast queues the install, the submission service turns it into a kept app, and
 * alarms later start that app's check. Services the app starts do not run on their own here:
 * TestDevice.runStartedServices runs them. Answers arrive off the test thread, so results are
 * polled with Host.await. The status screen and the daily reminder read the same stored history
 * through OffersHistoryHolder.
 */
package org.welnodex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
    }

    /** Opens the wall's first offer (Word Puzzle Quest) and installs it while it is tracked. */
    private OffersActivity installFirstOffer() throws Exception {
        // A tap with zero hold on row 0 opens the offer's dialog. Confirming it starts the
        // tracking service, which runStartedServices runs before the package appears.
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        OffersActivityTest.press(wall, 0, 0);
        TestDevice.clickPositive();
        TestDevice.runStartedServices();
        TestDevice.install("com.example.wordpuzzle", System.currentTimeMillis());
        // The install is recorded first and the package-added broadcast sent after it; idling the
        // main looper delivers the broadcast before the caller's assertions.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordpuzzle")));
        shadowOf(Looper.getMainLooper()).idle();
        return wall;
    }

    /**
     * Drains the started-service queue until an intent whose tag extra matches appears. Every
     * service ahead of it is consumed, and false means the queue ran empty.
     */
    private static boolean started(String tag) {
        Intent intent;
        while ((intent = TestDevice.nextStartedService()) != null) {
            if (tag.equals(intent.getStringExtra("tag"))) return true;
        }
        return false;
    }

    @Test
    public void installIsQueuedSubmittedAndItsPendingAppKeptAndScheduled() throws Exception {
        OffersActivity wall = installFirstOffer();
        assertEquals("com.example.wordpuzzle", OffersHistoryHolder.getPendingInstalls(mApp).get(0).getPackageName());

        // The system hands the tracking service's result to the wall.
        PromoteApp installed = wall.adapter.getApp(0);
        // Feeds the wall an OK result with request code 1050 that carries the tracked app under
        // extra_promote_app. After it the wall must show five offers and the updated points
        // subtitle.
        shadowOf(wall).callOnActivityResult(1050, Activity.RESULT_OK, new Intent().putExtra("extra_promote_app", installed));
        assertEquals(5, wall.adapter.getItemCount());
        assertEquals("1120 points available", wall.getSupportActionBar().getSubtitle());

        // Running the started services submits the queued install. The poll passes once the
        // pending queue is empty and exactly one kept app is stored.
        TestDevice.runStartedServices();
        assertTrue(Host.await(() -> OffersHistoryHolder.getPendingInstalls(mApp).isEmpty()
                && OffersHistoryHolder.getInstalledApps(mApp).size() == 1, 20000));
        assertEquals("wx-101", OffersHistoryHolder.getInstalledApps(mApp).get(0).getId());
        // The submission keeps its lock until it has also scheduled the app's check.
        synchronized (ReflectionHelpers.getStaticField(SubmitAppInstalledService.class, "lock")) {
            // Twenty-five hours of clock, advanced while the test holds the lock, fire the alarms
            // due in that time. started then looks for the check service by its per-package tag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        }
        assertTrue(started("PendingAppsCheckerService_com.example.wordpuzzle"));
    }

    @Test
    public void scheduledCheckReportsAKeptAppAndDropsItOnceCompleted() throws Exception {
        // Installed 25 hours ago against a 24-hour keep time, so the check is already due.
        // install_timestamp is given in seconds, hence the division by 1000.
        long installed = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25);
        TestDevice.install("com.example.wordpuzzle", installed);
        DeviceInfo.saveParams(mApp, new WelnoDex.Params.Builder(TestDevice.newUserId()).build());
        PendingApp app = ApiClient.getInstance(mApp).getGson().fromJson("{'id': 'wx-101', 'packagename': 'com.example.wordpuzzle',"
                + " 'status': 0, 'hours_to_keep': 24, 'minutes_to_use_values': '0', 'usage_type': 'no_usage',"
                + " 'install_timestamp': " + installed / 1000 + "}", PendingApp.class);
        OffersHistoryHolder.addInstalledApp(mApp, app);
        PendingAppsCheckerService.scheduleAppCheck(mApp, app);

        // 61 seconds of clock fire the scheduled check's alarm. Running the started service then
        // handles the app, and the poll waits for it to leave the kept list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestDevice.runStartedServices();
        assertTrue(Host.await(() -> OffersHistoryHolder.getInstalledApps(mApp).isEmpty(), 20000));
    }

    @Test
    public void statusScreenShowsQueuedInstallsThenAfterUpdateTheServersPendingApps() throws Exception {
        installFirstOffer();
        // Opened after the install, the status screen lists the single queued install with the
        // Pending label.
        OffersStatusActivity status = Robolectric.buildActivity(OffersStatusActivity.class).setup().get();
        RecyclerView list = status.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pending", ((TextView) list.findViewById(R.id.txt_status)).getText().toString());

        shadowOf(status).clickMenuItem(R.id.action_update);
        // The update takes two service rounds: the first starts another service, which is awaited
        // through peekNextStartedService, and the second fills the list with the server's
        // PendingApp rows.
        TestDevice.runStartedServices();
        assertTrue(Host.await(() -> shadowOf(mApp).peekNextStartedService() != null, 20000));
        TestDevice.runStartedServices();
        assertTrue(Host.await(() -> {
            List<? extends OfferConfig> rows = ((AppOfferAdapter) list.getAdapter()).getOffers();
            return rows.size() == 1 && rows.get(0) instanceof PendingApp;
        }, 20000));
        // Idling lets the list bind the new row before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Word Puzzle Quest", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void dailyReminderAtFivePmShowsForADailyOfferNotUsedToday() {
        // A daily offer installed two hours ago with 72 hours to keep and five minutes to use each
        // day. No usage events are recorded for it, so it has not been used today.
        long installed = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        TestDevice.install("com.example.languagecoach", installed);
        OffersHistoryHolder.addInstalledApp(mApp, ApiClient.getInstance(mApp).getGson().fromJson("{'id': 'wx-107',"
                + " 'packagename': 'com.example.languagecoach', 'status': 0, 'hours_to_keep': 72, 'minutes_to_use_values': '5,5,5',"
                + " 'usage_type': 'daily', 'install_timestamp': " + installed / 1000 + "}", PendingApp.class));
        PendingAppsNotifierService.scheduleDailyCheck(mApp);

        // The reminder alarm must trigger at hour 17 local time and repeat every day, an interval
        // of 86400000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(TimeUnit.DAYS.toMillis(1), alarm.getIntervalMs());
        // The alarm's saved intent starts the notifier service directly, as the alarm would, and
        // the reminder is then awaited under notification id 159755.
        Robolectric.buildService(PendingAppsNotifierService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Host.await(() -> notifications.getNotification(159755) != null, 10000));
        assertEquals(mApp.getString(R.string.welnodex_pending_app_has_to_be_used_today_message),
                shadowOf(notifications.getNotification(159755)).getContentText());
    }
}
