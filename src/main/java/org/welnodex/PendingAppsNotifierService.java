/*
 * Posts a daily reminder when an installed offer app still needs usage today. scheduleDailyCheck
 * sets a repeating AlarmManager alarm at 5 PM local time that starts this IntentService. On each
 * run the service checks usage access and each stored app's per-day minute targets, and shows one
 * notification that leads to the offers status screen through a broadcast.
 */
package org.welnodex;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PendingAppsNotifierService extends IntentService {

  private static final String TAG = "PendingAppsNotifierService";

  static void scheduleDailyCheck(Context context) {
    int state = AppUsageHelper.getUsageAccessState(context);
    // No alarm is set when AppUsageHelper reports state 3.
    if (state != 3) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 17); // 5 PM
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      // Example: called at 18:30, the first run is tomorrow at 17:00; called at 09:00, it is today
      // at 17:00.
      if (calendar.before(Calendar.getInstance())) { // move to next day if late
        calendar.add(Calendar.DATE, 1);
      }

      DebugLog.log(TAG, "Scheduling to be checked at " + calendar.getTime());
      long interval = TimeUnit.DAYS.toMillis(1);

      Intent intent = new Intent(context, PendingAppsNotifierService.class);
      // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls refer to the same
      // PendingIntent, so AlarmManager replaces the earlier alarm instead of adding another.
      PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // RTC does not wake the device, so a run due while the device sleeps happens at the next
      // wake-up.
      am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), interval, pi);
    }
  }

  public PendingAppsNotifierService() {
    super("PendingAppsNotifierService");
  }

  /**
   * Runs on the IntentService worker thread, so the usage queries below can block without stalling
   * the UI.
   */
  @Override
  public void onHandleIntent(Intent intent) {
    DebugLog.log(TAG, "Checking...");

    Context context = getApplicationContext();
    int state = AppUsageHelper.getUsageAccessState(context);
    // Notifications happen only when the usage-access state is 1, and only for apps with status 0
    // and a DAILY usage type; the first such app that still needs usage today ends the search.
    if (state == 1) {
      List<PendingApp> apps = OffersHistoryHolder.getInstalledApps(context);
      boolean shouldNotify = false;
      for (PendingApp app : apps) {
        if (app.getStatus() == 0) {
          if (app.getUsageType() == UsageType.DAILY && needsUsageToday(context, app)) { // should be used today
            shouldNotify = true;
            break;
          }
        }
      }

      if (shouldNotify) {
        DebugLog.log(TAG, "Notifying...");
        showNotification(context);
      }
    } else {
      DebugLog.log(TAG, "App usage check is not allowed");
    }
  }

  /**
   * Day i covers the 24 hours starting i days after install, with durations[i] as its target.
   * Example: installed at 10:00 on day 0, it is now 15:00 on day 1, and durations is {5, 10, 5},
   * so window 1 is checked against 10 minutes. The result is true only if usage is still missing
   * in the window holding the current time; if now is past every window, it is false.
   */
  private boolean needsUsageToday(Context context, PendingApp app) {
    long installMillis = app.getInstallTimeSeconds(context);
    installMillis = TimeUnit.SECONDS.toMillis(installMillis); // was in seconds

    long todayStartMillis;
    long todayEndMillis;
    boolean needsUsageToday = false;

    int[] durations = app.getMinutesToUse();
    for (int i = 0; i < durations.length; i++) {
      todayStartMillis = installMillis + TimeUnit.DAYS.toMillis(i);
      todayEndMillis = todayStartMillis + TimeUnit.DAYS.toMillis(1);

      // The remaining usage is fetched for each window the loop reaches, including earlier days
      // before the current one is found.
      long remainingMillis = AppUsageHelper.getRemainingUsageMillis(context,
          app.getPackageName(),
          todayStartMillis,
          todayEndMillis,
          durations[i]
      );
      long currentMillis = System.currentTimeMillis();

      // Both ends are inclusive, so at an exact day boundary the earlier day's window is the one
      // used.
      if (currentMillis >= todayStartMillis && currentMillis <= todayEndMillis) {
        if (remainingMillis > 0) {
          needsUsageToday = true;
        }
        break; // done here
      }
    }

    return needsUsageToday;
  }

  private void showNotification(Context context) {
    String text = context.getString(R.string.welnodex_pending_app_has_to_be_used_today_message);

    Notification notification;
    int requestCode = 556;
    // The fixed ID makes each new reminder replace the previous one instead of stacking.
    int notificationId = 159755;
    Intent actionIntent = NotificationContentReceiver.createOffersStatusIntent(this);
    // FLAG_ONE_SHOT lets the tap intent fire only once; it goes to NotificationContentReceiver as
    // a broadcast rather than starting the activity directly.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    int color = ResourcesCompat.getColor(getResources(), R.color.notification_color, null);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(color)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    notification = builder.build();

    // Push it!
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, notification);
  }
}
