/*
 * GcmTaskService base whose tasks can also be run at once through a startService intent with a
 * custom action, besides the normal GCM scheduling. Both paths call the subclass's runTask while
 * holding the service instance's lock, so they never run at the same time.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public abstract class InstantRunTaskService extends GcmTaskService {

    /**
     * The started class must be a subclass of this service for the custom action to be recognized.
     */
    static void startInstantRun(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setAction("org.welnodex.intent.action.GCM_TASK_INSTANT_RUN");
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops that start, and unknown actions go to GcmTaskService. Only the
        // instant-run action returns START_NOT_STICKY without stopping right away.
        if (intent == null)
            stopSelf(startId);
        else if ("org.welnodex.intent.action.GCM_TASK_INSTANT_RUN".equals(intent.getAction()))
            runTaskInstantly(intent.getExtras(), startId);
        else return super.onStartCommand(intent, flags, startId);

        return START_NOT_STICKY;
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        synchronized (this) {
            return runTask(taskParams);
        }
    }

    private void runTaskInstantly(final Bundle bundle, final int startId) {
        final String tag = getClass().getSimpleName();
        DebugLog.log(tag, "Running instantly...");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Same lock as onRunTask, so a scheduled run and an instant run on this
                    // service are serialized.
                    synchronized (InstantRunTaskService.this) {
                        runTask(new TaskParams(tag, bundle));
                    }
                } catch (Exception e) {
                    DebugLog.logError(tag, e);
                } finally {
                    // Stopping by startId avoids ending the service if a newer start command
                    // arrived in the meantime.
                    stopSelf(startId);
                }
                return null;
            }
        }.execute();
    }

    abstract int runTask(TaskParams taskParams);
}
