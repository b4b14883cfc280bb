/*
 * Schedules and cancels a single JobScheduler job, id 185, that runs CspClientJobService.
 * scheduleTask converts seconds to milliseconds and builds a JobInfo from the string map given at
 * construction. The network type, charging and battery-not-low settings are each applied only when
 * present and parseable; a missing or bad entry is skipped without affecting the others. The
 * minimum latency is the requested delay, and the override deadline adds an optional extra margin
 * on top of it. A new schedule with the same id replaces a pending job.
 */
package com.zenrivio.csp.internal.base.scheduler.factory;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.service.CspClientJobService;

import java.util.HashMap;

final class CspJobScheduler implements ICspScheduler {
    private final String TAG = CspJobScheduler.class.getSimpleName();
    private HashMap<String, String> schedulerParams;


    /**
     * A null or empty map is replaced with an empty one, so later lookups never touch a null map.
     */
    public CspJobScheduler(HashMap<String, String> params) {
        super();
        if (params != null && !params.isEmpty()) {
            schedulerParams = params;
        } else {
            schedulerParams = new HashMap<>();
        }
    }

    private JobInfo.Builder initializeJobInfoBuilder(Context context, long jobTime) {
        ComponentName serviceComponent = new ComponentName(context, CspClientJobService.class);
        // Id 185 must equal the id cancelled in cancelScheduler.
        JobInfo.Builder builder = new JobInfo.Builder(185, serviceComponent);

        try {
            if (schedulerParams.containsKey("sch_network_type")
                    && schedulerParams.get("sch_network_type") != null) {
                int networkType = Integer.parseInt(schedulerParams.get("sch_network_type"));
                // Negative values are skipped, and non-numeric text throws NumberFormatException,
                // which the catch below ignores.
                if ((networkType >= 0)) {
                    builder.setRequiredNetworkType(networkType);
                }
            }
        } catch (Exception e) {
            /** Ignore reading network constants from CSP properties */
        }

        try {
            if (schedulerParams.containsKey("sch_rqrs_charging")
                    && schedulerParams.get("sch_rqrs_charging") != null) {
                // Boolean.parseBoolean yields true only for "true", ignoring case, so any other
                // text, such as "yes", sets the requirement to false rather than skipping it.
                boolean value = Boolean.parseBoolean(schedulerParams.get("sch_rqrs_charging"));
                builder.setRequiresCharging(value);
            }
        } catch (Exception e) {
            /** Ignore reading charging constant from CSP properties */
        }

        try {
            if (schedulerParams.containsKey("sch_rqrs_battery_not_low")
                    && schedulerParams.get("sch_rqrs_battery_not_low") != null) {
                boolean value = Boolean.parseBoolean(schedulerParams.get("sch_rqrs_battery_not_low"));
                builder.setRequiresBatteryNotLow(value);
            }
        } catch (Exception e) {
            /** Ignore reading battery not low constant from CSP properties */
        }

        long overrideDeadlineIntervalInMillis;

        try {
            if (schedulerParams.containsKey("sch_override_deadline_sec")
                    && schedulerParams.get("sch_override_deadline_sec") != null) {
                // The optional margin is given in seconds and added to the latency; for example,
                // jobTime 60000 with "30" gives 30000 + 60000 = 90000 ms. A missing or unparseable
                // value makes the deadline equal to the latency.
                overrideDeadlineIntervalInMillis = (Long.parseLong(schedulerParams.get("sch_override_deadline_sec")) * 1000) + jobTime;
            } else {
                overrideDeadlineIntervalInMillis = jobTime;
            }
        } catch (Exception e) {
            overrideDeadlineIntervalInMillis = jobTime;
        }
        // At the override deadline the job runs even if its constraints are unmet.
        builder.setOverrideDeadline(overrideDeadlineIntervalInMillis);
        builder.setMinimumLatency(jobTime);
        Tracer.d(TAG, "Init scheduler with minimum latency=" + (jobTime / 1000) + " secs;"
                + "overrideDeadlineIntervalInMillis=" + (overrideDeadlineIntervalInMillis / 1000));

        return builder;
    }

    @Override
    public void cancelScheduler(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(185);
    }

    @Override
    public void scheduleTask(Context context, long timeInSeconds) {
        Tracer.i(TAG, "Scheduling next job in time:" + timeInSeconds);

        long scheduleTime = timeInSeconds * 1000;
        JobInfo.Builder builder = initializeJobInfoBuilder(context, scheduleTime);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            // Failures are only logged, and the caller gets no indication that nothing was
            // scheduled.
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
        }
    }
}
