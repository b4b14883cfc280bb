/*
 * Runs CSP tasks on a repeating schedule built from chained one-time WorkManager requests.
 * schedulePeriodic enqueues a unique request, named and tagged with
 * WORK_MANAGER_PERIODIC_TASK_NAME, after a delay. When the request runs, doWork checks that the
 * network is connected and that no work tagged csp_main_work_task is running or enqueued; only
 * then does it initialize the core and execute the next task. Every run then computes the next
 * delay with getPeriodicTaskDelay and enqueues the next request. Three shared-preference keys hold
 * the cached policy latency, the last computed delay and the time it was computed.
 */
package com.zenrivio.csp.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyConfigSerializer;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.csp.internal.base.utils.NetworkUtils;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CspPeriodicWorkManager extends Worker {
    private static final String TAG = CspPeriodicWorkManager.class.getSimpleName();
    private static final String WORK_MANAGER_PERIODIC_TASK_NAME = "csp.work.periodic.task";
    private static final String KEY_PERIODIC_SCHEDULER_CACHED_INTERVAL = "work_periodic_cached_latency_sec";
    private static final String KEY_LAST_WORK_PERIODIC_EXECUTION_MS = "last_work_periodic_execution_sec";
    private static final String KEY_LAST_WORK_LATENCY_SEC = "last_work_periodic_latency_sec";

    public CspPeriodicWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns the next delay in seconds. With isInvokedFromPeriodicTask true the delay is the
     * policy latency; with false it is the stored delay minus the seconds since the stored
     * timestamp. The deadline is not returned and serves only the fallback check.
     */
    private static long getPeriodicTaskDelay(Context context, boolean isInvokedFromPeriodicTask) {
        long latencyInSecondsFromPolicy = 0;
        long deadlineInSeconds = 0;
        long lastLatencyInSeconds = 0;
        long lastExecutionTimeStampInMills = 0;
        // The lookup uses the cache, then the default. A null result leaves latency and deadline
        // at 0 and skips the cache write below.
        CspPolicyClientV2 client = new CspPolicyClientV2(context, true);
        CspPolicyInfo info = client.getSerializedPolicy("e4924ad0-c513-11e3-be43-ef8523d0c858",
                PolicyLookup.cacheThenDefault);
        if (info != null) {
            CspPolicyConfigSerializer serializer = info.getPolicy().getGeneralSettings();
            latencyInSecondsFromPolicy = serializer.getSchedulerPeriodicLatencySecs();
            deadlineInSeconds = serializer.getSchedulerPeriodicDeadlineSecs();
            if (latencyInSecondsFromPolicy <= 0) { //set manual values
                latencyInSecondsFromPolicy = 30 * 60; //half an hour
            }
            if (deadlineInSeconds <= 0) {
                deadlineInSeconds = 3600;
            }
            //Cache the policy latency whenever the policy is fetched.
            SharedPrefUtils.setLong(context, KEY_PERIODIC_SCHEDULER_CACHED_INTERVAL,
                    latencyInSecondsFromPolicy);
        }
        Tracer.d(TAG, "Latency from policy =" + latencyInSecondsFromPolicy);
        // When nothing is stored yet, the last latency defaults to the policy value and the
        // timestamp to now, so the elapsed time comes out as zero.
        lastLatencyInSeconds = SharedPrefUtils.getLong(context, KEY_LAST_WORK_LATENCY_SEC,
                latencyInSecondsFromPolicy);
        lastExecutionTimeStampInMills = SharedPrefUtils.getLong(context, KEY_LAST_WORK_PERIODIC_EXECUTION_MS,
                System.currentTimeMillis());
        if (isInvokedFromPeriodicTask) { //if current job executed, than use latency from policy for next schedule
            lastLatencyInSeconds = latencyInSecondsFromPolicy;
            lastExecutionTimeStampInMills = System.currentTimeMillis();
        } //otherwise use previous latency for job schedule as the job was not executed.
        Tracer.d(TAG, "last created millis:" + lastLatencyInSeconds);
        long nextMeteredTaskLatencySec = System.currentTimeMillis();
        // Example: a stored delay of 1800 s and a stored timestamp 600 s old, with
        // isInvokedFromPeriodicTask false, give 1800 - 600 = 1200 s. With true, the elapsed part
        // is 0 and a policy latency of 2400 gives 2400.
        long previousCalculatedLatencyMilSec = lastLatencyInSeconds
                - (nextMeteredTaskLatencySec / 1000 - lastExecutionTimeStampInMills / 1000);
        Tracer.d(TAG, "Latency from previous calculation =" + previousCalculatedLatencyMilSec);
        // Without a policy the deadline is still 0, so the result is always 1800 s. An overdue
        // delay (zero or negative) also falls back to 1800 s.
        if (previousCalculatedLatencyMilSec <= 0 || deadlineInSeconds <= 0) {
            //if there is no policy OR policy is not proper
            previousCalculatedLatencyMilSec = 30 * 60;            //half an hour
        }
        //Save the latency and the current time as the last execution time.
        SharedPrefUtils.setLong(context, KEY_LAST_WORK_LATENCY_SEC, previousCalculatedLatencyMilSec);
        // These two values are the baseline for the next call made with isInvokedFromPeriodicTask
        // false.
        SharedPrefUtils.setLong(context, KEY_LAST_WORK_PERIODIC_EXECUTION_MS, nextMeteredTaskLatencySec);
        return previousCalculatedLatencyMilSec;
    }

    /**
     * Exceptions are logged and swallowed here, so doWork still reaches the rescheduling step when
     * task work fails.
     */
    private void initAndExecuteCspTask() {
        try {
            Tracer.d(TAG, "Initialize and execute tasks if necessary");
            if (CspInitializer.getInstance(getApplicationContext()).initialize()) {
                Tracer.d(TAG, "Initialize successful. Executing tasks");
                CspCoreService.getInstance(getApplicationContext()).initModuleTask();
                CspTaskScheduler.getInstance(getApplicationContext()).executeNextTask(getApplicationContext());
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in executing tasks :: " + e.getMessage());
        }
    }

    /**
     * Blocks on the Future until WorkManager returns the work infos. Because == binds tighter than
     * |, each state is compared first and the results are OR-ed, so one RUNNING or ENQUEUED work
     * is enough. An empty list, a failure or an interruption gives false.
     */
    private static boolean isWorkScheduled(Context context, String uniqueWorkTag) {
        boolean isWorkInQueue = false;
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            Future<List<WorkInfo>> statuses = workManager.getWorkInfosByTag(uniqueWorkTag);
            boolean running = false;
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running = running | state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
                Tracer.i(TAG, "Checking state for the worker with tag =" + uniqueWorkTag + ":state=" + state);
            }
            isWorkInQueue = running;
        } catch (ExecutionException e) {
            Tracer.e(TAG, e.getMessage());
        } catch (InterruptedException e) {
            Tracer.e(TAG, e.getMessage());
        }
        return isWorkInQueue;
    }

    /**
     * With checkIfWorkManagerExists true, work is enqueued only when no tagged work is running or
     * enqueued; with false, it is always enqueued. A non-positive intervalInSeconds is replaced by
     * the cached policy latency.
     */
    public static void schedulePeriodic(Context context, boolean checkIfWorkManagerExists, long intervalInSeconds) {
        WorkManager workManager = null;
        try {
            workManager = WorkManager.getInstance(context);
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
            // Without a WorkManager instance nothing can be enqueued, so the method returns
            // without scheduling.
            return;
        }
        boolean doReschedule = true;
        // The queue is queried even when the flag ignores the result, because the log line below
        // reports it.
        boolean isWorkManagerExistsinQueue = isWorkScheduled(context, WORK_MANAGER_PERIODIC_TASK_NAME);
        if (checkIfWorkManagerExists) {
            doReschedule = !isWorkManagerExistsinQueue;
        }
        Tracer.i(TAG, "doReschedule=" + doReschedule + " : Is work manager exists :" + isWorkManagerExistsinQueue
                + " : interval = " + intervalInSeconds + " : checkIfTaskExists = " + checkIfWorkManagerExists);

        if (doReschedule) {
            //Fallback just in case if the cached value not available for some reason.
            long fallbackInterval = 30 * 60; //half an hour
            // The cached interval is written only by getPeriodicTaskDelay when a policy was found,
            // so before that this value is 1800 s.
            long scheduledInterval = SharedPrefUtils.getLong(context,
                    KEY_PERIODIC_SCHEDULER_CACHED_INTERVAL, fallbackInterval);
            if (intervalInSeconds <= 0) {
                intervalInSeconds = scheduledInterval;
            }
            // A one-time request, not a periodic one, lets each run set the delay of the next.
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workBuilder =
                    new OneTimeWorkRequest.Builder(CspPeriodicWorkManager.class);
            workBuilder.setInitialDelay(intervalInSeconds, TimeUnit.SECONDS);
            workBuilder.addTag(WORK_MANAGER_PERIODIC_TASK_NAME);
            // NOT_REQUIRED lets the work start without a network; doWork checks connectivity
            // itself and skips the task work when offline.
            workBuilder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build());
            Tracer.i(TAG, "Scheduling periodic work manager with interval(sec) =" + intervalInSeconds);
            // REPLACE swaps out any unfinished request with this name, so the chain keeps a single
            // pending request.
            workManager.enqueueUniqueWork(WORK_MANAGER_PERIODIC_TASK_NAME, ExistingWorkPolicy.REPLACE, workBuilder.build());
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Tracer.i(TAG, "Inside periodic work doWork()");
        boolean isNetConnected = NetworkUtils.isConnected(getApplicationContext());
        Tracer.i(TAG, "Network status in doWork() = " + isNetConnected);
        if (isNetConnected) { //if network is connected then start.
            // While work with this tag is running or enqueued, the task work is skipped for this
            // run; the next run is still scheduled.
            boolean isCspMainTaskInQueue = isWorkScheduled(getApplicationContext(), "csp_main_work_task");
            Tracer.i(TAG, "Is Csp main work exists =" + isCspMainTaskInQueue);
            if (!isCspMainTaskInQueue) {
                initAndExecuteCspTask();
            }
        }
        // Passing true makes the delay restart at the policy latency, or 1800 s when no usable
        // policy is available.
        long delayFromPolicy = getPeriodicTaskDelay(getApplicationContext(), true);
        // The existence check is skipped because this worker carries the same tag and is RUNNING,
        // so the check would always block the reschedule.
        schedulePeriodic(getApplicationContext(), false, delayFromPolicy);
        // Success is reported even when offline or when the tasks fail, because the chain
        // continues through the enqueue above and not through WorkManager retries.
        return Result.success();
    }
}
