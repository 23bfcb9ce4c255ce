/*
 * A GCM Network Manager task service that sends installed apps which are ready to the offers
 * server and stores the results the server returns. There is a persisted periodic task plus one
 * non-persisted one-off task per app with status 0. Both are recreated in onInitializeTasks, which
 * also reschedules the daily usage notifier. runTask holds a static lock and always frames its
 * work with start and stop local broadcasts, which the offers screen listens for to refresh.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.welnodex.model.PendingAppResultsResponse;
import org.welnodex.model.PendingAppsRequest;

import retrofit2.Response;

public class PendingAppsCheckerService extends InstantRunTaskService {

  private static final String TAG = "PendingAppsCheckerService";
  /**
   * Static so that all task runs in the process share one lock and never query and update the
   * stored apps at the same time.
   */
  private static final Object lock = new Object();

  /**
   * With updateCurrent false, a periodic task already under this tag is kept as it is; passing
   * true replaces it with the new interval.
   */
  static void schedulePeriodicCheck(Context context, boolean updateCurrent) {
    long intervalMins = DeviceInfo.getPendingAppsInterval(context);

    DebugLog.log(TAG, "Scheduling pending apps checker with interval = " + intervalMins + " minutes");

    // Example: an interval of 60 minutes gives a period of 3600 s and a flex of 3570 s, so a run
    // may happen anywhere in the last 3570 s of each period.
    long intervalSecs = TimeUnit.MINUTES.toSeconds(intervalMins);

    PeriodicTask task = new PeriodicTask.Builder()
        .setService(PendingAppsCheckerService.class)
        .setTag(TAG)
        .setPeriod(intervalSecs)
        .setFlex(intervalSecs - 30)
        .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
        .setRequiresCharging(false)
        .setPersisted(true)
        .setUpdateCurrent(updateCurrent)
        .build();

    GcmNetworkManager.getInstance(context).schedule(task);
  }

  static void scheduleAppCheck(Context context, PendingApp app) {
    scheduleAppCheck(context, app, false);
  }

  static void scheduleAppCheck(Context context, PendingApp app, boolean replaceCurrent) {
    // Only apps with status 0 are scheduled; apps with any other status get no check.
    if (app.getStatus() == 0) {
      String packageName = app.getPackageName();
      long delaySeconds = app.getDelaySeconds(context);

      DebugLog.log(TAG, "Scheduling pending app [" + packageName + "] to be checked "
          + (delaySeconds > 0 ? "at " + new Date(app.getCheckTimeMillis(context)) : "as soon as possible"));

      // Example: a delay of 300 s gives a window from 360 s to 420 s from now, so even a zero
      // delay waits 60 to 120 s.
      long delta = 60;
      OneoffTask task = new OneoffTask.Builder()
          .setService(PendingAppsCheckerService.class)
          .setTag(TAG + "_" + packageName)
          .setExecutionWindow(delta + delaySeconds, delaySeconds + delta * 2)
          .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
          .setRequiresCharging(false)
          .setPersisted(false)
          .setUpdateCurrent(replaceCurrent)
          .build();

      GcmNetworkManager.getInstance(context).schedule(task);
    }
  }

  @Override
  public void onInitializeTasks() {
    super.onInitializeTasks();
    DebugLog.log(TAG, "onInitializeTasks");

    Context context = getApplicationContext();

    // Offer checks are restored only for a device whose validation succeeded, while the daily
    // usage notifier is rescheduled in every case.
    if (DeviceInfo.getValidationResult(context) == DeviceValidationResult.SUCCESS) {
      // reschedule periodic
      schedulePeriodicCheck(context, false);

      // reschedule apps
      for (PendingApp app : OffersHistoryHolder.getInstalledApps(context)) {
        scheduleAppCheck(context, app);
      }
    }

    // reschedule notification for usage
    PendingAppsNotifierService.scheduleDailyCheck(context);
  }

  @Override
  public int runTask(TaskParams params) {
    synchronized (lock) {
      String tag = params.getTag();
      DebugLog.log(tag, "Running...");
      // The start broadcast is paired with a stop broadcast on every return path below, so a
      // listener waiting for the stop is always released.
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.welnodex.intent.action.START_PENDING_APPS_UPDATE"));

      final Context context = getApplicationContext();
      List<PendingApp> apps = OffersHistoryHolder.getInstalledApps(context);
      // Only the apps the analyzer returns are sent; if none are ready, the run ends without
      // contacting the server.
      List<PendingApp> readyApps = InstalledAppsAnalyzer.analyze(context, apps);

      if (readyApps.isEmpty()) {
        DebugLog.log(tag, "No pending apps are ready. Skipping execution...");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_APPS_UPDATE"));
        return GcmNetworkManager.RESULT_SUCCESS;
      }

      // Null means the request threw. The run then skips straight to the stop broadcast and still
      // reports success, so GCM never schedules a retry from this method.
      Response<PendingAppResultsResponse> response = requestPendingApps(context, readyApps);

      if (response != null) {
        if (response.isSuccessful()) {
          PendingAppResultsResponse content = response.body();
          if (content.isSuccess()) {
            List<PendingApp> results = content.getInstalledAppResults();
            // Results are stored only when both the HTTP status and the server's own success flag
            // are good; other outcomes are only logged.
            applyServerResults(context, results);

          } else {
            DebugLog.log(tag, "Failed from server: " + content.getMessage());
          }

        } else {
          DebugLog.log(tag, "Response failed: " + response.errorBody());
        }
      }

      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_APPS_UPDATE"));
      return GcmNetworkManager.RESULT_SUCCESS;
    }
  }

  private Response<PendingAppResultsResponse> requestPendingApps(Context context, List<PendingApp> apps) {
    try {
      String apiKey = DeviceInfo.getApiKey(context);
      String date = RequestUtils.getGmtDate();
      String auth = RequestUtils.basicAuth(apiKey,
          RequestUtils.sha1(RequestUtils.joinLines(apiKey, date, "application/json; charset=UTF-8", "android")));
      // execute runs the call on the current thread, which is the task's worker thread, so the
      // result is available before the stop broadcast is sent.
      return ApiClient.getInstance(context)
          .createOffersApi()
          .submitCompletedOffer(auth, date, new PendingAppsRequest(apps))
          .execute();
    } catch (Exception e) {
      DebugLog.logError(TAG, e);
    }

    return null;
  }

  private void applyServerResults(Context context, List<PendingApp> results) {
    for (PendingApp result : results) {
      // Each result is handed to OffersHistoryHolder.updateInstalledApp one at a time, in the
      // order the server returned them.
      OffersHistoryHolder.updateInstalledApp(context, result);
    }
  }
}
