/*
 * Task registry: add tasks for a component, look up or stop them by name, and wake or stop the
 * scheduler.
 */
package com.zenrivio.csp.libs.scheduler;

import android.content.ComponentName;

public interface IScheduler {

    void addTask(AbstractTask task, ComponentName componentName);

    void notifyScheduler();

    void stopTask(String taskName);

    void stopScheduler();

    boolean isTaskExists(String taskName);
}
