/*
 * Immutable set of conditions for a scheduled task, built only through Builder. It holds the
 * repeat interval, a deadline override, charging, battery and network requirements, and whether
 * the task runs once. build rejects a missing or non-positive interval, so every instance has an
 * interval above zero. The scheduler reads these values when validating a task, scheduling it and
 * deciding whether a successful run is scheduled again.
 */
package com.zenrivio.csp.libs.scheduler;

import com.zenrivio.csp.libs.scheduler.exceptions.SchedulerInitializationException;

/**
 * Define constraints for each task
 */
public class TaskConstraints {
    private static final String TAG = TaskConstraints.class.getSimpleName();
    private long timeIntervalInMillis;
    private long overrideDeadLineTimeInMillis;
    private boolean requiresCharging;
    private boolean requiresBatteryNotLow;
    private boolean isNetworkTypeRequired;
    private NetworkType networkType;
    /**
     * When true, a SUCCESS result ends the task; failures and retries are still rescheduled.
     */
    private boolean isOneTimeTask;

    private TaskConstraints(final Builder builder) {
        timeIntervalInMillis = builder.timeIntervalInMillis;
        overrideDeadLineTimeInMillis = builder.overrideDeadLineTimeInMillis;
        requiresCharging = builder.requiresCharging;
        requiresBatteryNotLow = builder.requiresBatteryNotLow;
        isNetworkTypeRequired = builder.isNetworkTypeRequired;
        isOneTimeTask = builder.isOneTimeTask;
        networkType = builder.networkType;
    }

    public long getTimeIntervalInMillis() {
        return timeIntervalInMillis;
    }

    public long getOverrideDeadLineTimeInMillis() {
        return overrideDeadLineTimeInMillis;
    }

    public boolean isRequiresCharging() {
        return requiresCharging;
    }

    public boolean isRequiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public boolean isNetworkTypeRequired() {
        return isNetworkTypeRequired;
    }

    public TaskConstraints.NetworkType getNetworkType() {
        return networkType;
    }

    public boolean isOneTimeTask() {
        return isOneTimeTask;
    }

    public static class Builder {
        /**
         * -1 marks the interval as unset, so build fails unless setTimeInterval supplied a
         * positive value.
         */
        private long timeIntervalInMillis = -1;
        private long overrideDeadLineTimeInMillis = 5000; //default of 5 seconds
        private boolean requiresCharging = false;
        private boolean requiresBatteryNotLow = false;
        private boolean isNetworkTypeRequired = false;
        private boolean isOneTimeTask = false;
        private NetworkType networkType = NetworkType.ANY;

        public Builder setTimeInterval(final long timeIntervalInMillis) {
            this.timeIntervalInMillis = timeIntervalInMillis;
            return this;
        }

        public Builder setRequiresCharging(final boolean val) {
            this.requiresCharging = val;
            return this;
        }

        public Builder setRequiresBatteryNotLow(final boolean val) {
            this.requiresBatteryNotLow = val;
            return this;
        }

        public Builder setNetworkType(final NetworkType networkType) {
            // Any call marks a network type as required, even NetworkType.ANY, so
            // isNetworkTypeRequired is true whenever this setter was used.
            this.isNetworkTypeRequired = true;
            this.networkType = networkType;
            return this;
        }

        public Builder setIsOneTimeTask(final boolean val) {
            this.isOneTimeTask = val;
            return this;
        }

        /**
         * Unlike the interval, this value is not checked by build.
         */
        public Builder setOverrideDeadlineInterval(final long overrideDeadLineTimeInMillis) {
            this.overrideDeadLineTimeInMillis = overrideDeadLineTimeInMillis;
            return this;
        }

        public TaskConstraints build() throws SchedulerInitializationException {
            // Example: new Builder().build() throws because the interval is still -1, while adding
            // setTimeInterval(60000) lets it pass.
            if (timeIntervalInMillis <= 0) {
                throw new SchedulerInitializationException("Time interval not provided",
                        "Time interval not provided");
            }
            return new TaskConstraints(this);
        }
    }

    /**
     * Chosen per task with setNetworkType; ANY applies when none is set.
     */
    public enum NetworkType {
        ANY,
        DATA,
        NONE
    }
}
