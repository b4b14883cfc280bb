/*
 * Singleton that registers the SDK's scheduled tasks with CspTaskScheduler, broadcasts to module
 * init receivers, and starts or stops that scheduler. init builds each task with the stored
 * context, adds it, and then calls initServiceTaskInfo, so that call covers every task added
 * before it. The context lives in a static field set by the constructor, so only the context
 * passed to the first getInstance call is used. start and stop simply forward to the scheduler
 * singleton.
 */
package com.zenrivio.csp.internal.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.enrollment.CspEnrollmentTask;
import com.zenrivio.csp.internal.base.enrollment.context.CspContextDataCollectionTask;
import com.zenrivio.csp.internal.base.enrollment.context.CspEnrollmentDataUploadTask;
import com.zenrivio.csp.internal.base.instrumentation.CspAPIInstruDataSyncTask;
import com.zenrivio.csp.internal.base.instrumentation.CspAPIInstruDataUploadTask;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyRefreshTask;
import com.zenrivio.csp.internal.base.policy.custompolicy.CspCustomPolicyRefreshTask;
import com.zenrivio.csp.internal.base.reportevent.CspDAUploadTask;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.csp.internal.base.scheduler.InitPropertyStore;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;

import java.util.ArrayList;

/**
 * This class provides core services
 * 1. service start/stop
 */
public class CspCoreService {

    /**
     * Double-checked locking; volatile makes a fully constructed instance visible to threads that
     * skip the synchronized block.
     */
    private static volatile CspCoreService instance = null;
    /**
     * Stored as passed, not converted to the application context, and never replaced by later
     * getInstance calls.
     */
    private static Context mContext = null;
    private static String TAG = "CspCoreService";
    private CspCoreService(Context context) {
        mContext = context;
    }

    /**
     * This is get interface
     *
     * @param context android context
     * @return Returns CspCoreService instance
     */
    public static CspCoreService getInstance(Context context) {
        if (instance == null) {
            synchronized (CspCoreService.class) {
                if (instance == null) {
                    instance = new CspCoreService(context);
                }
            }
        }
        return instance;
    }

    /**
     * This method initialize all tasks
     *
     * @return return status
     */
    public boolean init() {
        CspTaskScheduler taskScheduler = CspTaskScheduler.getInstance(mContext);
        CspDAUploadTask updateTask = new CspDAUploadTask(mContext);
        taskScheduler.addTask(updateTask);
        //enrollment task
        CspEnrollmentTask enrollTask = new CspEnrollmentTask(mContext);
        taskScheduler.addTask(enrollTask);
        //enrollment data upload task
        CspEnrollmentDataUploadTask enrollmentDataUploadTask = new CspEnrollmentDataUploadTask(mContext);
        taskScheduler.addTask(enrollmentDataUploadTask);
        //Add policy Task
        CspPolicyRefreshTask cspPolicyTask = new CspPolicyRefreshTask(mContext);
        taskScheduler.addTask(cspPolicyTask);

        CspCustomPolicyRefreshTask cspCustomPolicyTask = new CspCustomPolicyRefreshTask(mContext);
        taskScheduler.addTask(cspCustomPolicyTask);

        // Telemetry Upload Task will be added only when telemetry is enabled.
        if (true == McCSPClientImpl.isTelemetryEnabled()) {
            CspAPIInstruDataUploadTask cspAPIInstruDataUploadTask = new CspAPIInstruDataUploadTask(mContext);
            taskScheduler.addTask(cspAPIInstruDataUploadTask);
            CspAPIInstruDataSyncTask cspAPIInstruDataSyncTask = new CspAPIInstruDataSyncTask(mContext);
            taskScheduler.addTask(cspAPIInstruDataSyncTask);
        }

        //Context data collection task, run once right away on the first trigger
        final CspContextDataCollectionTask dataCollectionTask = new CspContextDataCollectionTask(mContext);
        if (SharedPrefUtils.isFirstDataCollectionTiggerTask(mContext)) {
            BackgroundWorker.submit(new Runnable() {
                @Override
                public void run() {
                    dataCollectionTask.execute();
                }
            });
            // The flag is set right after submitting, not after the task completes, so the
            // immediate run is not repeated even if it never finished.
            SharedPrefUtils.setIsFirstDataCollectionTriggerTask(mContext);
        }
        taskScheduler.addTask(dataCollectionTask);
        //Initializes the scheduling info of the registered tasks
        taskScheduler.initServiceTaskInfo();

        // Always reports success; the status of individual registrations is not checked.
        return true;
    }

    /**
     * This calls the initModule task for all modules
     */
    public void initModuleTask() {
        // Each stored class name gets an explicit broadcast aimed at that receiver in this app's
        // package. A null or empty list sends nothing.
        InitPropertyStore initPropertyStore = new InitPropertyStore(mContext);
        ArrayList<String> moduleInitList = initPropertyStore.getAll();
        if (moduleInitList != null && !moduleInitList.isEmpty()) {
            for (String className : moduleInitList) {
                try {
                    Tracer.d(TAG, "Send Module Recievers to call init tasks of module :"+className);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mContext.getPackageName(), className));
                    mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    Tracer.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * This method invokes start task
     */
    public void start() {
        CspTaskScheduler taskScheduler = CspTaskScheduler.getInstance(mContext);
        taskScheduler.start(mContext);
    }

    /**
     * This method invokes stop task
     */
    public void stop() {
        CspTaskScheduler taskScheduler = CspTaskScheduler.getInstance(mContext);
        taskScheduler.stop(mContext);
    }
}
