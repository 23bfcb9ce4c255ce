/*
 * Sends each offer install still waiting in the history holder to the server, as a one-off
 * GcmNetworkManager task that needs a connected network. A run walks the pending list and submits
 * each offer with its stored signature and date. It removes the ones the server accepted, and for
 * an accepted app with status 0 it records the app and schedules an app check. Local broadcasts
 * mark the start and end of a run. If any submission fails, the run either asks to be rescheduled
 * or schedules a fresh one-off task.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;
import java.util.List;

import org.welnodex.model.InstallEventRequest;
import org.welnodex.model.PendingAppResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Submits installed applications to server.
 */
public class SubmitAppInstalledService extends InstantRunTaskService {

    /**
     * Shared by every run in the process, so two runTask calls never walk and edit the pending
     * list at once.
     */
    private static final Object lock = new Object();

    /**
     * replaceCurrent feeds setUpdateCurrent. True replaces a queued task with the same tag, and
     * false leaves one already queued in place.
     */
    static void scheduleSubmit(Context context, boolean replaceCurrent) {
        DebugLog.log("SubmitAppInstalledService", "Scheduling submit pending installs");
        // specify the task to run in the future
        OneoffTask oneoffTask = new OneoffTask.Builder().setService(SubmitAppInstalledService.class)
                .setTag("SubmitAppInstalledService.oneoff")
                .setExecutionWindow(0, 30)
                .setRequiredNetwork(OneoffTask.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(false)
                .setUpdateCurrent(replaceCurrent)
                .build();
        // An execution window of 0 to 30 seconds plus a required connection makes the task run
        // soon after a network is available. It is not persisted, so a reboot drops it.
        GcmNetworkManager.getInstance(context).schedule(oneoffTask);
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        DebugLog.log("SubmitAppInstalledService", "onInitializeTasks");
        Context context = getApplicationContext();
        // Only a device that passes validation gets an initial submit. False keeps any task
        // already queued.
        if (DeviceInfo.validateDevice(context) == DeviceValidationResult.SUCCESS) {
            scheduleSubmit(context, false);
        }
    }

    @Override
    public int runTask(TaskParams taskParams) {
        synchronized (lock) {
            String tag = taskParams.getTag();
            DebugLog.log(tag, "Running " + taskParams.getTag());

            Context context = getApplicationContext();
            // START is broadcast before any work, and STOP is broadcast on both paths below, so
            // listeners can bracket the run.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("org.welnodex.intent.action.START_PENDING_INSTALLS_SUBMIT"));

            List<StartedOffer> pendingInstalls = OffersHistoryHolder.getPendingInstalls(context);
            int pendingAppsCount = pendingInstalls.size();
            int successCount = 0;
            int result;
            // With nothing pending, the run succeeds.
            if (pendingAppsCount == 0) {
                DebugLog.log(tag, "No pending installs found...");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT"));
                result = GcmNetworkManager.RESULT_SUCCESS;
            } else {
                // The 3-second pause applies only when more than one install is pending, and it
                // also follows the last one.
                boolean needSleep = pendingAppsCount > 1;
                for (StartedOffer pendingInstall : pendingInstalls) {
                    Response<PendingAppResponse> response =
                            submitPendingApp(context, pendingInstall);
                    // A null response means the call threw IOException, and the item stays pending
                    // for a later run.
                    if (response != null && response.isSuccessful()) {
                        OffersHistoryHolder.removePendingInstall(context, pendingInstall.getPackageName());
                        successCount++;
                        handleSubmitResponse(context, response.body());
                    } else {
                        DebugLog.log("SubmitAppInstalledService", "Failed to process: " + pendingInstall);
                    }
                    if (needSleep) {
                        DebugLog.log("SubmitAppInstalledService", "Sleeping...");
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            // On interrupt, the flag is restored and the loop stops. Items not yet
                            // processed count as failures below, so the run is retried.
                            break;
                        }
                    }
                }

                DebugLog.log("SubmitAppInstalledService",
                        "Processed pending installs: " + successCount + " / " + pendingAppsCount);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT"));
                // For example, with 3 pending and 2 accepted, a run under a tag ending in
                // ".oneoff" returns RESULT_RESCHEDULE. A run under any other tag schedules a new
                // one-off that replaces any queued one, then reports failure.
                if (successCount != pendingAppsCount) {
                    if (taskParams.getTag() != null && taskParams.getTag().endsWith(".oneoff")) {
                        DebugLog.log("SubmitAppInstalledService", "Will try again later...");
                        result = GcmNetworkManager.RESULT_RESCHEDULE;
                    } else {
                        DebugLog.log("SubmitAppInstalledService", "Failed from running instantly");
                        scheduleSubmit(context, true);
                        result = GcmNetworkManager.RESULT_FAILURE;
                    }
                } else {
                    result = GcmNetworkManager.RESULT_SUCCESS;
                }
            }
            return result;
        }
    }

    private Response<PendingAppResponse> submitPendingApp(Context context,
            StartedOffer offer) {
        Response<PendingAppResponse> response = null;
        try {
            response = createSubmitCall(context, offer.getSignature(), offer.getDate(),
                    offer.getPackageName(), offer.getInstallTimestamp(), offer.getClickTimestamp()).execute();
        } catch (IOException e) {
            DebugLog.logError("SubmitAppInstalledService", e);
        }
        return response;
    }

    /**
     * Builds the install submission without executing it. The auth argument is sent as the header,
     * and runTask passes the offer's stored signature for it.
     */
    static Call<PendingAppResponse> createSubmitCall(
            Context context, String auth, String date, String packageName, long installTime,
            long clickTime) {
        String userId = DeviceInfo.getUserId(context);
        String advertisingId = DeviceInfo.getAdvertisingId(context);
        InstallEventRequest request =
                new InstallEventRequest(packageName, userId, advertisingId, clickTime, installTime);
        OffersApi api = ApiClient.getInstance(context).createOffersApi();
        return api.submitInstalledOffer(auth, date, request);
    }

    /**
     * Only a successful body whose installed app has status 0 is recorded and scheduled for an app
     * check. Other statuses are dropped without a log.
     */
    static void handleSubmitResponse(Context context, PendingAppResponse response) {
        if (response != null && response.isSuccess()) {
            PendingApp pending = response.getInstalledApp();
            if (pending != null && pending.getStatus() == 0) {
                OffersHistoryHolder.addInstalledApp(context, pending);
                PendingAppsCheckerService.scheduleAppCheck(context, pending);
            }
        } else {
            DebugLog.log("SubmitAppInstalledService", "Got unsuccessful response from server");
        }
    }
}
