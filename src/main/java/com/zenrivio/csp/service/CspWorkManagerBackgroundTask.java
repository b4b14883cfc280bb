/*
 * Runs one background pass through WorkManager: it initializes the core, has modules set up their
 * tasks, then asks the task scheduler to run its next task, and turns the outcome into a
 * WorkManager result. doWork hands all the work to the inner InitializeCoreAndRunScheduler. Its
 * run returns true only when initialize succeeded and neither initModuleTask nor executeNextTask
 * threw. The three singletons are all fetched with the application context and are called in that
 * fixed order.
 */
package com.zenrivio.csp.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;

public class CspWorkManagerBackgroundTask extends Worker {

    private static final String TAG = "CspWorkManagerBackgroundTask";

    public CspWorkManagerBackgroundTask(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Tracer.i(TAG, "Inside dowork()");
        InitializeCoreAndRunScheduler initAndRun = new InitializeCoreAndRunScheduler();
        boolean initAndRunResult = initAndRun.run();
        Tracer.i(TAG, "work completed with status : " + initAndRunResult);

        if (initAndRunResult) {
            return Result.success();
        }
        return Result.failure();
    }


    /**
     * An inner, non-static class, so run can reach the enclosing worker's getApplicationContext.
     */
    public class InitializeCoreAndRunScheduler {
        public boolean run() {
            try {
                CspInitializer initializer = CspInitializer.getInstance(getApplicationContext());
                boolean cspInit = initializer.initialize();
                // When initialize returns false, the module setup and the scheduler are both
                // skipped and the worker reports failure.
                if (cspInit) {
                    Tracer.i(TAG, "CspInitialization successful. Proceeding with Send module receivers to init tasks if any");
                    CspCoreService module = CspCoreService.getInstance(getApplicationContext());
                    module.initModuleTask();
                    Tracer.i(TAG, "initModuleTask done. Going to executeNextTask");
                    CspTaskScheduler scheduler = CspTaskScheduler.getInstance(getApplicationContext());
                    scheduler.executeNextTask(getApplicationContext());
                    Tracer.i(TAG, "ExecuteNextTask over.");
                } else {
                    Tracer.i(TAG, "CspInitialization not successful. Skipping executingNextAvailable task");
                    return false;
                }

            } catch (Exception e) {
                Tracer.e(TAG, "Exception in onHandleIntent :" + e.getMessage());
                return false;
            } finally {
                //Do nothing
            }
            return true;
        }
    }
}
