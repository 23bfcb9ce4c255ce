// Stand-in for Google Play services' GCM network manager PeriodicTask: a task run at the end of
// each period.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long mPeriodSecs;

    private PeriodicTask(Builder builder) {
        super(builder.mService, builder.mTag, builder.mUpdateCurrent);
        mPeriodSecs = builder.mPeriodSecs;
    }

    @Override
    long firstDelayMillis() {
        return periodMillis();
    }

    @Override
    long periodMillis() {
        return mPeriodSecs * 1000L;
    }

    public static class Builder {

        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private long mPeriodSecs;
        private boolean mUpdateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPeriod(long periodSecs) {
            mPeriodSecs = periodSecs;
            return this;
        }

        public Builder setFlex(long flexSecs) {
            // Flex is dropped, so each run comes at the period's end, where the library may run it
            // at any time within the last flexSecs of the period.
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

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
