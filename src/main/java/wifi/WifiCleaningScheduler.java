package wifi;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import app.logging.LoggerFacade;

import com.zenrivio.safeconnectui.service.WifiLogCleaner;

import java.util.List;

/**
 * Manages the scheduling and execution of a job to clean up Wi-Fi logs.
 */
public class WifiCleaningScheduler {

    private static final String TAG = "WifiCleaningScheduler";

    public JobScheduler jobScheduler;
    /**
     * Both the pending check and scheduling key on this ID. Scheduling again with the same ID
     * replaces the existing job.
     */
    public static int JOB_ID = 32145;


    /**
     * Checks if a Wi-Fi cleaning job is currently pending.
     *
     * @return true if the cleaning job is pending, false otherwise.
     */
    public boolean isCleaningJobPending() {
        // jobScheduler must already be set. ensureCleaningScheduled assigns it before calling
        // here.
        boolean jobPending = false;
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        if ((allPendingJobs != null) && (allPendingJobs.size() > 0)) {
            for (JobInfo job : allPendingJobs) {
                if (job.getId() == JOB_ID) {
                    jobPending = true;
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "DB_CLEANER Already Job started");
                    }
                    break;
                }
            }
        }
        return jobPending;
    }

    public final void scheduleCleaningJob(Context context) {

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, WifiLogCleaner.class));
        // Persisting across reboots requires the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        // 10,800,000 ms = 3 hours between runs.
        builder.setPeriodic(10800000);
        builder.setRequiresDeviceIdle(false);

        // With no JobScheduler, nothing is scheduled and no error is raised.
        if (jobScheduler != null) {

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "DB_CLEANER Starting Job");
            }
            jobScheduler.schedule(builder.build());
        }

    }


    /**
     * Ensures that the Wi-Fi cleaning job is scheduled if it is not already pending.
     *
     * @param context The context to be used for initializing the job scheduler.
     */
    public void ensureCleaningScheduled(Context context) {
        if (jobScheduler == null)
            jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Skips scheduling when the job is already pending, so repeated calls do not restart the
        // periodic cycle.
        if (!isCleaningJobPending()) {
            scheduleCleaningJob(context);
        }
    }
}
