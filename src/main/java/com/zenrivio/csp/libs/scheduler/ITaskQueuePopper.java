/*
 * Adds in-order removal and membership lookup to the task queue.
 */
package com.zenrivio.csp.libs.scheduler;

interface ITaskQueuePopper extends ITaskQueue{
    int popTask();
    boolean hasNext();
    boolean contains(int taskId);
}
