package com.zenrivio.csp.internal.base.scheduler;

import android.content.Context;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.service.CspJobServicePeriodic;

import java.util.ArrayList;

/**
 * Holds the core's tasks, one per type, and runs those that are due: a task is due when its
 * frequency (seconds) has passed since its last successful run, or it never ran. start schedules
 * the periodic job that asks for due tasks; notify asks at once.
 */
public class CspTaskScheduler {

    private static final String TAG = "CspTaskScheduler";
    private static final String KEY_LAST_RUN = "task_last_run_";
    private static volatile CspTaskScheduler instance;
    private final ArrayList<CspScheduledTask> tasks = new ArrayList<>();

    private CspTaskScheduler() {
    }

    public static CspTaskScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (CspTaskScheduler.class) {
                if (instance == null) {
                    instance = new CspTaskScheduler();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(CspScheduledTask task) {
        for (CspScheduledTask t : tasks) {
            if (t.getTaskType() == task.getTaskType()) {
                return;
            }
        }
        tasks.add(task);
    }

    public void initServiceTaskInfo() {
        Tracer.i(TAG, "tasks registered: " + tasks.size());
    }

    /**
     * Schedules the periodic job, keeping what remains of a delay set before.
     */
    public void start(Context context) {
        CspJobServicePeriodic.scheduleJob(context, false);
    }

    public void stop(Context context) {
        Tracer.i(TAG, "stop");
    }

    /**
     * New work arrived for a task: runs the due tasks in the background.
     */
    public void notify(final Context context) {
        BackgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                executeNextTask(context);
            }
        });
    }

    /**
     * Runs each due task once; only a successful run counts as the task's last run.
     */
    public synchronized void executeNextTask(Context context) {
        long now = DeviceUtils.getCurrentTime();
        for (CspScheduledTask task : new ArrayList<>(tasks)) {
            String key = KEY_LAST_RUN + task.getTaskType();
            if (now - SharedPrefUtils.getLong(context, key, 0) < task.getFrequency()) {
                continue;
            }
            ETaskStatus status = task.execute();
            Tracer.i(TAG, task.getTaskType() + ": " + status);
            if (status == ETaskStatus.TaskSucceeded) {
                SharedPrefUtils.setLong(context, key, now);
            }
        }
    }
}
