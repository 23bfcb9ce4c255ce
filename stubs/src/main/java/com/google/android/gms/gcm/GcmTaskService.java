// Stand-in for Google Play services' GcmTaskService: started by the stand-in GcmNetworkManager
// when a task's time comes, it runs onRunTask on a worker thread and hands the result back to the
// scheduler.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    /**
     * This stub never calls it; the library calls it after the app is updated or Play services is
     * reinstalled, when scheduled tasks have been cleared.
     */
    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_TASK_READY.equals(intent.getAction())) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            final TaskParams params = new TaskParams(tag, intent.getExtras());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = onRunTask(params);
                    GcmNetworkManager.getInstance(GcmTaskService.this)
                            .onTaskFinished(GcmTaskService.this.getClass(), tag, result);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
