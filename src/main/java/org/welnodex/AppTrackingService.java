/*
 * Watches for one promoted app to be installed, for 30 minutes after the latest start command.
 * startTracking hands the app and an optional PendingIntent to onStartCommand, which stores them
 * and re-arms an ACTION_STOP alarm. A PACKAGE_ADDED receiver registered in onCreate compares each
 * new install with the tracked package. On a match, reportInstalled sends the PendingIntent back
 * to its caller, queues a signed StartedOffer in OffersHistoryHolder, starts
 * SubmitAppInstalledService and stops the service. onDestroy cancels the alarm and unregisters the
 * receiver.
 */
package org.welnodex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class AppTrackingService extends Service {

    private static final String EXTRA_PROMOTE_APP = "extra_promote_app";
    private static final String EXTRA_PENDING_RESULT = "extra_pending_result";
    private static final String TAG = "AppInstallService";

    private static final int STOP_PERIOD_MIN = 30;
    private final static String ACTION_STOP = "action.stop";

    private PromoteApp promoteApp;
    /**
     * OffersActivity passes one made by createPendingResult, so the install report arrives in its
     * onActivityResult.
     */
    private PendingIntent pendingResult;

    /**
     * Prevents a second registration, and prevents unregistering a receiver that was never
     * registered, which throws.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                return;
            }

            // Package names are compared case-insensitively, and installs of any other package are
            // only logged.
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                DebugLog.log(TAG, "Installed: " + packageName);

                if (promoteApp != null && promoteApp.getPackageName().equalsIgnoreCase(packageName)) {
                    // markChecked runs before reportInstalled, which reads getCheckedAt as the
                    // install time for the signature and for the stored offer.
                    promoteApp.markChecked();
                    reportInstalled(promoteApp);
                }
            }
        }
    };

    /**
     * The service tracks only one app at a time, so calling this again with another app goes
     * through shouldStartTracking.
     */
    static void startTracking(Context context, PromoteApp promoteApp, @Nullable PendingIntent pendingResult) {
        Intent intent = new Intent(context, AppTrackingService.class);
        intent.putExtra(EXTRA_PROMOTE_APP, promoteApp);
        intent.putExtra(EXTRA_PENDING_RESULT, pendingResult);
        context.startService(intent);
    }

    /**
     * Reads the app back from a result Intent, such as the fill-in Intent sent by
     * notifyPendingResult, and returns null for a null Intent or a missing extra.
     */
    static @Nullable
    PromoteApp getPromoteAppExtra(Intent intent) {
        return intent != null ? intent.<PromoteApp>getParcelableExtra(EXTRA_PROMOTE_APP) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log(TAG, "onCreate");

        registerInstallReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log(TAG, "onStart");

        if (intent != null) {
            // The stop alarm delivers this action, and stopping leads to onDestroy, which cancels
            // the alarm and unregisters the receiver.
            if (ACTION_STOP.equals(intent.getAction())) {
                DebugLog.log(TAG, "Received stop");

                stopSelf();
            } else {
                if (intent.hasExtra(EXTRA_PROMOTE_APP)) {
                    PromoteApp app = intent.getParcelableExtra(EXTRA_PROMOTE_APP);
                    if (shouldStartTracking(app)) {
                        promoteApp = app;
                        // Every start, whether the app is new or not, moves the stop deadline to
                        // 30 minutes from now, because scheduleStopAlarm replaces the earlier
                        // alarm.
                        scheduleStopAlarm(getApplicationContext());

                        DebugLog.log(TAG, "Start tracking install: " + promoteApp.getPackageName());
                    } else {
                        // Keeps the PromoteApp object already held rather than the newly delivered
                        // one.
                        scheduleStopAlarm(getApplicationContext());

                        DebugLog.log(TAG, "Continue tracking install: " + promoteApp.getPackageName());
                    }
                } else {

                    DebugLog.log(TAG, "Started with no promote app. Stopping...");

                    stopSelf();
                }

                // A later start command that carries this extra replaces any earlier
                // PendingIntent, even when the tracked app was kept.
                if (intent.hasExtra(EXTRA_PENDING_RESULT)) {
                    pendingResult = intent.getParcelableExtra(EXTRA_PENDING_RESULT);
                    DebugLog.log(TAG, "Got pending intent result");
                }
            }
        } else {
            DebugLog.log(TAG, "Service restarted with null intent. Stopping...");

            stopSelf();
        }
        // Given an Intent, the system redelivers it if the process is killed, so tracking resumes.
        // The null-intent path has already called stopSelf and asks not to be restarted.
        return intent != null
                ? START_REDELIVER_INTENT
                : START_NOT_STICKY;
    }

    /**
     * True when nothing is tracked yet, or when the new app is not installed and names a different
     * package. Example: while tracking package A, a start for A returns false and so does one for
     * an installed package B. A start for an uninstalled B returns true, and B replaces A.
     */
    private boolean shouldStartTracking(PromoteApp app) {
        return promoteApp == null
                || (!AppHelper.isInstalled(this, app.getPackageName())
                && !app.getPackageName().equals(promoteApp.getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        DebugLog.log(TAG, "onDestroy");

        cancelStopAlarm();
        unregisterInstallReceiver();

        super.onDestroy();
    }

    /**
     * AlarmManager.set replaces any alarm with an equal PendingIntent, and this one is built the
     * same way each time (same component, same action, request code 0), so only one stop is ever
     * pending. RTC_WAKEUP fires even while the device sleeps.
     */
    private void scheduleStopAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AppTrackingService.class);
        intent.setAction(ACTION_STOP);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(STOP_PERIOD_MIN), pi);
    }

    /**
     * Builds a PendingIntent equal to the one in scheduleStopAlarm, which cancel needs in order to
     * match the alarm.
     */
    private void cancelStopAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), AppTrackingService.class);
        intent.setAction(ACTION_STOP);
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    /**
     * The caller is notified first, then the offer is stored for submission, then the submit
     * service starts and this service stops.
     */
    private void reportInstalled(PromoteApp promoteApp) {
        notifyPendingResult(promoteApp);

        // prepare api call

        Context context = getApplicationContext();
        String apiKey = DeviceInfo.getApiKey(context);
        String offerId = promoteApp.getId();
        long openTime = promoteApp.getOpenedAt();
        long installTime = promoteApp.getCheckedAt();
        String date = RequestUtils.getGmtDate();
        // The hash covers the per-offer signature key, the offer id, the open and install times,
        // the date, the content type and the platform. The same date string is stored in
        // StartedOffer next to the auth header built from it.
        String signature = RequestUtils.sha1(RequestUtils.joinLines(
                DeviceInfo.getSignatureKey(context, offerId),
                offerId,
                String.valueOf(openTime),
                String.valueOf(installTime),
                date,
                "application/json; charset=UTF-8",
                "android"
        ));
        String authHeader = RequestUtils.basicAuth(apiKey, signature);

        // The offer goes to storage rather than straight to the network, and
        // SubmitAppInstalledService sends it; BootReceiver also reschedules that submission after
        // a reboot.
        OffersHistoryHolder.addPendingInstall(
                context,
                new StartedOffer(
                        promoteApp.getId(),
                        promoteApp.getTitle(),
                        promoteApp.getPackageName(),
                        promoteApp.getHoursToKeep(),
                        promoteApp.getMinutesToUseValues(),
                        promoteApp.getUsageType(),
                        promoteApp.getInstallType(),
                        promoteApp.getOpenedAt(),
                        promoteApp.getCheckedAt(),
                        promoteApp.getExpirationTimestamp(),
                        date,
                        authHeader
                )
        );

        InstantRunTaskService.startInstantRun(context, SubmitAppInstalledService.class);

        stopSelf();
    }

    /**
     * Because the receiver is registered here, installs are seen only while this service is alive.
     * The package data scheme is required, since PACKAGE_ADDED broadcasts carry a package URI and
     * a filter without a scheme would not match them.
     */
    private void registerInstallReceiver() {
        try {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                registerReceiver(installReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }

    private void unregisterInstallReceiver() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }

    /**
     * Sends the caller's PendingIntent with RESULT_OK and a fill-in Intent that holds the app
     * under EXTRA_PROMOTE_APP. A cancelled PendingIntent throws, which is logged and does not stop
     * the rest of the report.
     */
    private void notifyPendingResult(PromoteApp app) {
        try {
            if (pendingResult != null) {
                DebugLog.log(TAG, "Notifying pending result intent...");

                Intent fillIntent = new Intent();
                fillIntent.putExtra(EXTRA_PROMOTE_APP, app);
                pendingResult.send(getApplicationContext(), Activity.RESULT_OK, fillIntent);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }

}
