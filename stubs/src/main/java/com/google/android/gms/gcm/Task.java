// Stand-in for Google Play services' GCM network manager Task: what the scheduler keeps of a task
// (its service, tag and whether it replaces a kept one of the same tag). The network and charging
// conditions and persistence are taken by the builders and not applied: the stand-in scheduler
// runs every task when its time comes and keeps tasks for the life of the process.
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    final Class<? extends GcmTaskService> mService;
    final String mTag;
    final boolean mUpdateCurrent;

    Task(Class<? extends GcmTaskService> service, String tag, boolean updateCurrent) {
        mService = service;
        mTag = tag;
        mUpdateCurrent = updateCurrent;
    }

    /**
     * Delay from scheduling to the first run.
     */
    abstract long firstDelayMillis();

    /**
     * Time between runs, or 0 for a task that runs once.
     */
    abstract long periodMillis();
}
