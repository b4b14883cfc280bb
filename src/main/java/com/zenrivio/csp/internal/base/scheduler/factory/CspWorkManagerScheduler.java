/*
 * Schedules the background task as a single WorkManager one-time request under a unique work name,
 * and cancels it by that same name. scheduleTask delays the request by the given seconds, tags it
 * with the name, attaches empty input data and requires a connected network. Enqueuing with
 * REPLACE cancels any pending or running work of that name, so at most one request stays queued.
 */
package com.zenrivio.csp.internal.base.scheduler.factory;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.service.CspWorkManagerBackgroundTask;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CspWorkManagerScheduler implements ICspScheduler {
    private static final String TAG = "CspWorkManagerScheduler";
    private HashMap<String, String> schedulerParams;
    public static final String WORK_MANAGER_MAIN_TASK_NAME = "csp_main_work_task";

    /**
     * A null or empty map is replaced with an empty one, so lookups never touch a null map.
     */
    public CspWorkManagerScheduler(HashMap<String, String> params) {
        if (params != null && !params.isEmpty()) {
            schedulerParams = params;
        } else {
            schedulerParams = new HashMap<>();
        }
    }

    @Override
    public void cancelScheduler(Context context) {
        Tracer.i(TAG, "Cancelling work");
        // Cancels by the same unique name used in beginUniqueWork.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_MANAGER_MAIN_TASK_NAME);
    }

    @Override
    public void scheduleTask(Context context, long timeInSeconds) {
        Constraints.Builder constraint;

        Tracer.i(TAG, "Scheduling work manager with time interval :" + timeInSeconds);

        WorkManager workManager;
        // WorkManager.getInstance throws when WorkManager is not initialized; then nothing is
        // scheduled and the failure is only logged.
        try {
            workManager = WorkManager.getInstance(context);
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
            return;
        }

        OneTimeWorkRequest.Builder cspMainBackgroundWorkManagerRequestBuilder =
                new OneTimeWorkRequest.Builder(CspWorkManagerBackgroundTask.class);
        // For example, 900 seconds means the work runs no earlier than 15 minutes after enqueue,
        // once the network constraint holds.
        cspMainBackgroundWorkManagerRequestBuilder.setInitialDelay(timeInSeconds, TimeUnit.SECONDS);
        cspMainBackgroundWorkManagerRequestBuilder.addTag(WORK_MANAGER_MAIN_TASK_NAME);

        Data inputData = new Data.Builder().build();
        cspMainBackgroundWorkManagerRequestBuilder.setInputData(inputData);

        String networkType = schedulerParams.get("sch_network_type");
        // The constraint is met by any working network connection.
        NetworkType NETWORK_TYPE = NetworkType.CONNECTED;

        constraint = new Constraints.Builder()
                .setRequiredNetworkType(NETWORK_TYPE);
        cspMainBackgroundWorkManagerRequestBuilder.setConstraints(constraint.build());

        workManager
                .beginUniqueWork(WORK_MANAGER_MAIN_TASK_NAME, ExistingWorkPolicy.REPLACE, cspMainBackgroundWorkManagerRequestBuilder.build())
                .enqueue();
    }
}
