/*
 * Platform-side scheduler that handles tasks by integer id: schedule a task, query it, cancel it
 * and report the result of each run.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.content.Context;

import com.zenrivio.csp.libs.scheduler.AbstractTask;

public interface IInternalScheduler {

    void scheduleTask(Context context, AbstractTask task);

    boolean isTaskExists(Context context, int taskId);

    void cancelTask(Context context, int taskId);

    void onTaskComplete(Context context, int taskId, AbstractTask.TaskResult result);
}
