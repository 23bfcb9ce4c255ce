// Stand-in for Google Play services' GCM network manager OneoffTask: a task run once, when its
// execution window opens.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long mWindowStartSecs;

    private OneoffTask(Builder builder) {
        super(builder.mService, builder.mTag, builder.mUpdateCurrent);
        mWindowStartSecs = builder.mWindowStartSecs;
    }

    @Override
    long firstDelayMillis() {
        return mWindowStartSecs * 1000L;
    }

    @Override
    long periodMillis() {
        return 0;
    }

    public static class Builder {

        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private long mWindowStartSecs;
        private boolean mUpdateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSecs, long windowEndSecs) {
            // windowEndSecs is dropped, so the task runs exactly at the window start, where the
            // library may run it at any time up to the window end.
            mWindowStartSecs = windowStartSecs;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
