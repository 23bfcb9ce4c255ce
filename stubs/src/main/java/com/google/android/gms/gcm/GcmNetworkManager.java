// Stand-in for Google Play services' GcmNetworkManager: keeps the tasks it is given, one per
// service and tag, and when a task's time comes starts its GcmTaskService with the tag, which runs
// onRunTask on a worker thread. A one-off task runs when its window opens and again 30 s later
// while it answers RESULT_RESCHEDULE; a periodic task runs at the end of each period. Tasks live as
// long as the process.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    /**
     * The wait is 30 s before every retry; the library lengthens it with each retry.
     */
    private static final long RESCHEDULE_DELAY_MILLIS = 30000L;

    private static GcmNetworkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Keyed by service class name and tag: tasks waiting for their time, and one-off tasks whose
    // run has been handed to their service.
    private final Map<String, Runnable> mPending = new HashMap<>();
    private final Map<String, Task> mRunning = new HashMap<>();

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext)
            sInstance = new GcmNetworkManager(appContext);
        return sInstance;
    }

    /**
     * A task whose service and tag match a kept one replaces it only when it says so with
     * setUpdateCurrent(true).
     */
    public synchronized void schedule(Task task) {
        String key = key(task.mService, task.mTag);
        if (!task.mUpdateCurrent && mPending.containsKey(key))
            return;
        post(key, task, task.firstDelayMillis());
    }

    private void post(final String key, final Task task, long delayMillis) {
        Runnable old = mPending.remove(key);
        if (old != null)
            mHandler.removeCallbacks(old);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                runTask(key, task);
            }
        };
        mPending.put(key, run);
        mHandler.postDelayed(run, delayMillis);
    }

    private synchronized void runTask(String key, Task task) {
        if (task.periodMillis() > 0) {
            post(key, task, task.periodMillis());
        } else {
            mPending.remove(key);
            mRunning.put(key, task);
        }
        mContext.startService(new Intent(GcmTaskService.ACTION_TASK_READY)
                .setClass(mContext, task.mService)
                .putExtra(GcmTaskService.EXTRA_TAG, task.mTag));
    }

    /**
     * Called by the service when onRunTask has answered.
     */
    synchronized void onTaskFinished(Class<?> service, String tag, int result) {
        String key = key(service, tag);
        Task task = mRunning.remove(key);
        if (task != null && result == RESULT_RESCHEDULE && !mPending.containsKey(key))
            post(key, task, RESCHEDULE_DELAY_MILLIS);
    }

    private static String key(Class<?> service, String tag) {
        return service.getName() + "/" + tag;
    }
}
