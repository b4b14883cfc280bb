/*
 * Turns a task's constraints into a JobInfo and hands it to the platform JobScheduler, using the
 * task id as the job id so that checking and cancelling need only the id. scheduleTask builds the
 * job through initializeJobInfoBuilder, and the platform starts CspSchedulerJobService when the
 * job is due. onTaskComplete closes the loop with a local broadcast that the job service waits for
 * before it calls jobFinished.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.AbstractTask;
import com.zenrivio.csp.libs.scheduler.TaskConstraints;
import com.zenrivio.csp.libs.scheduler.services.CspSchedulerJobService;

import java.util.HashMap;
import java.util.List;

final class InternalJobScheduler implements IInternalScheduler {

    private final String TAG = InternalJobScheduler.class.getSimpleName();

    /**
     * Built once when the class loads. It is empty below Android O, so on those devices no network
     * requirement is ever set.
     */
    private static final HashMap<TaskConstraints.NetworkType, Integer> mapJobInfoNetworkType = mappedNetworkFromJobService();

    // Mapping internal network type to JobInfo network types
    private static HashMap<TaskConstraints.NetworkType, Integer> mappedNetworkFromJobService() {
        HashMap<TaskConstraints.NetworkType, Integer> map = new HashMap<>();
        // JobService supported from API level 21(lollipop)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            map.put(TaskConstraints.NetworkType.ANY, JobInfo.NETWORK_TYPE_ANY);
            map.put(TaskConstraints.NetworkType.DATA, JobInfo.NETWORK_TYPE_CELLULAR);
            map.put(TaskConstraints.NetworkType.NONE, JobInfo.NETWORK_TYPE_NONE);
        }
        return map;
    }

    @Override
    public void scheduleTask(Context context, AbstractTask task) {
        long delay = task.getTaskConstraints().getTimeIntervalInMillis();
        Tracer.i(TAG, "Scheduling next job in time:" + (delay / 1000) + " secs");
        JobInfo.Builder builder = initializeJobInfoBuilder(context, task);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean isTaskExists(Context context, int taskId) {
        return isJobExists(context, taskId);
    }

    /**
     * Scans this app's pending jobs linearly for a matching id. A null list counts as no job.
     */
    private static boolean isJobExists(Context context, int taskId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        if (null != allPendingJobs) {
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobInfo.getId() == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void cancelTask(Context context, int taskId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling an id with no pending job does nothing.
        jobScheduler.cancel(taskId);
    }

    @Override
    public void onTaskComplete(Context context, int taskId, AbstractTask.TaskResult result) {
        Intent intent = new Intent("intent.receiver.job.finish");
        intent.putExtra("scheduler.finish.job.id", taskId);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    private JobInfo.Builder initializeJobInfoBuilder(Context context, AbstractTask task) {
        TaskConstraints taskSpecifications = task.getTaskConstraints();

        ComponentName serviceName = new ComponentName(context, CspSchedulerJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(task.getTaskId(), serviceName);

        if (taskSpecifications.isNetworkTypeRequired()) {
            Tracer.d(TAG, "Network type required : "
                    + "Type =" + taskSpecifications.getNetworkType());
            // A network type with no entry in the map leaves the builder's default, which means no
            // network requirement.
            if (mapJobInfoNetworkType.containsKey(taskSpecifications.getNetworkType())) {
                builder.setRequiredNetworkType(mapJobInfoNetworkType.get(taskSpecifications.getNetworkType()));
            }
        }
        builder.setRequiresCharging(taskSpecifications.isRequiresCharging());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            builder.setRequiresBatteryNotLow(taskSpecifications.isRequiresBatteryNotLow());
        }
        // Both values are measured from the moment of scheduling. For example, an interval of
        // 60000 ms with an override of 30000 ms lets the job run from 60 s and forces it by 90 s.
        builder.setOverrideDeadline(taskSpecifications.getOverrideDeadLineTimeInMillis() + taskSpecifications.getTimeIntervalInMillis());
        builder.setMinimumLatency(taskSpecifications.getTimeIntervalInMillis());
        return builder;
    }
}
