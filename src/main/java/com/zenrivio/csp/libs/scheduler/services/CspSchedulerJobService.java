/*
 * Runs scheduled tasks when the platform starts their job and keeps each job open until the task
 * reports completion. onStartJob passes the job id to TaskHandler; on success it stores the job's
 * parameters in a static map and registers a local receiver for the finish broadcast from
 * InternalJobScheduler.onTaskComplete. That receiver, or onStopJob, removes the entry. The
 * receiver is unregistered once the map is empty.
 */
package com.zenrivio.csp.libs.scheduler.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.factory.TaskHandler;
import com.zenrivio.csp.libs.scheduler.storage.SchedulerStore;

import java.util.HashMap;

public class CspSchedulerJobService extends JobService {

    private final static String TAG = CspSchedulerJobService.class.getSimpleName();
    /**
     * Keyed by job id, and holds only jobs whose finish broadcast is still awaited. Shared across
     * service instances.
     */
    private static HashMap<Integer, JobParameters> mapStartedJobs = new HashMap<>();
    private static SchedulerStore schedulerStore = null;

    /**
     * Broadcast receiver to receive jobfinished broadcast
     */
    private BroadcastReceiver jobFinishedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a broadcast without a job id, which is ignored.
            int jobId = intent.getIntExtra("scheduler.finish.job.id", -1);
            Tracer.d(TAG, "Inside jobfinished broadcast receiver, jobId = " + jobId);
            if (jobId != -1) {
                boolean needsReschedule = intent.getBooleanExtra("needsReschedule", false);
                // Must run before the removal below, because it looks the parameters up in the
                // map.
                onJobFinished(jobId, needsReschedule);
                mapStartedJobs.remove(jobId);
                Tracer.d(TAG,"Calling jobfinished for id :"+jobId+": Remaining jobs count = "+mapStartedJobs.size());
                if(mapStartedJobs.isEmpty()){
                    Tracer.d(TAG, "Unregistering jobfinished broadcast receiver");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .unregisterReceiver(this);
                }
            }
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        Tracer.d(TAG, "Inside onStartJob");
        int taskId = params.getJobId();
        TaskHandler taskHandler = new TaskHandler(getApplicationContext());
        // When handleTask returns false, nothing is tracked, and the false returned below tells
        // the platform the job is already over.
        if (taskHandler.handleTask(taskId)) {
            mapStartedJobs.put(taskId, params);
            IntentFilter intentFilter = new IntentFilter("intent.receiver.job.finish");
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(jobFinishedBroadcastReceiver, intentFilter);
        }
        // A tracked job keeps running until its finish broadcast calls jobFinished.
        return mapStartedJobs.containsKey(taskId);
    }

    /**
     * Ids not in the map are skipped, so a repeated finish broadcast for the same job does
     * nothing.
     */
    private void onJobFinished(int jobId, boolean needsReschedule) {
        JobParameters params = mapStartedJobs.get(jobId);
        if (params != null) {
            jobFinished(params, needsReschedule);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Tracer.d(TAG, "onStopJob is called");
        mapStartedJobs.remove(params.getJobId());
        if(mapStartedJobs.isEmpty()){
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(jobFinishedBroadcastReceiver);
        }
        // true asks the platform to reschedule the stopped job under its original constraints.
        return true;
    }
}
