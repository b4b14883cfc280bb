package com.zenrivio.csp.libs.scheduler;

/**
 * Producer side of the shared task queue.
 */
public interface ITaskQueue {

    void pushTask(int taskId);
}
