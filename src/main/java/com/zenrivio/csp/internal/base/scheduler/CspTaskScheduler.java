package com.zenrivio.csp.internal.base.scheduler;

import android.content.Context;

import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;

/**
 * Holds the core's periodic tasks. The app needs none of them, so none is ever run: start, stop,
 * notify and executeNextTask only log.
 */
public class CspTaskScheduler {

    private static final String TAG = "CspTaskScheduler";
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

    public void start(Context context) {
        Tracer.i(TAG, "start: scheduled tasks are not run");
    }

    public void stop(Context context) {
        Tracer.i(TAG, "stop");
    }

    public void notify(Context context) {
        Tracer.i(TAG, "notify: scheduled tasks are not run");
    }

    public void executeNextTask(Context context) {
        Tracer.i(TAG, "executeNextTask: scheduled tasks are not run");
    }
}
