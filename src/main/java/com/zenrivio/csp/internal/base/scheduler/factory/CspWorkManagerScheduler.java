package com.zenrivio.csp.internal.base.scheduler.factory;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.b_2;
import androidx.work.d_2;
import androidx.work.l_2;
import androidx.work.q_2;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.service.CspWorkManagerBackgroundTask;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CspWorkManagerScheduler implements ICspScheduler {
    private static final String TAG = "CspWorkManagerScheduler";
    private HashMap<String, String> schedulerParams;
    /**
     * The same name is used to schedule and to cancel, so the two must stay equal.
     */
    public static final String WORK_MANAGER_MAIN_TASK_NAME = "csp_main_work_task";

    /**
     * A non-empty map is kept by reference. Null or empty becomes a fresh empty map.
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
        q_2.h(context).c(WORK_MANAGER_MAIN_TASK_NAME);
    }

    @Override
    public void scheduleTask(Context context, long timeInSeconds) {
        b_2.a_2 constraint;

        Tracer.i(TAG, "Scheduling work manager with time interval :" + timeInSeconds);

        q_2 workManager;
        try {
            // On failure this returns without scheduling, and only the message is logged.
            workManager = q_2.h(context);
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
            return;
        }

        l_2.a_2 cspMainBackgroundWorkManagerRequestBuilder =
                new l_2.a_2(CspWorkManagerBackgroundTask.class);
        cspMainBackgroundWorkManagerRequestBuilder.g(timeInSeconds, TimeUnit.SECONDS);
        cspMainBackgroundWorkManagerRequestBuilder.a(WORK_MANAGER_MAIN_TASK_NAME);

        d_2 inputData = new d_2.a_2().a();
        cspMainBackgroundWorkManagerRequestBuilder.h(inputData);

        String networkType = schedulerParams.get("sch_network_type");
        // The network constraint is always CONNECTED, whatever sch_network_type holds.
        NetworkType NETWORK_TYPE = NetworkType.CONNECTED;

        constraint = new b_2.a_2()
                .b(NETWORK_TYPE);
        cspMainBackgroundWorkManagerRequestBuilder.e(constraint.a());

        // Scheduled under the fixed task name with REPLACE, so each call supersedes the previously
        // queued run.
        workManager
                .a(WORK_MANAGER_MAIN_TASK_NAME, ExistingWorkPolicy.REPLACE, cspMainBackgroundWorkManagerRequestBuilder.b())
                .a();
    }
}
