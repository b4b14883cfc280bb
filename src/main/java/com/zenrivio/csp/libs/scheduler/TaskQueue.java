/*
 * Process-wide FIFO of task ids, kept in a static list behind a lazily created singleton. pushTask
 * keeps each id at most once, popTask takes ids from the head, and contains scans the list.
 * pushTask, popTask and contains are synchronized on the single instance.
 */
package com.zenrivio.csp.libs.scheduler;

import java.util.LinkedList;
import java.util.List;

/**
 * Queue of task ids waiting to be executed.
 */
public final class TaskQueue implements ITaskQueuePopper {
    private static volatile List<Integer> taskList = new LinkedList<>();
    private static volatile TaskQueue instance = null;

    private TaskQueue() {

    }

    public static ITaskQueue getInstance() {
        return getIPopperInstance();
    }

    static ITaskQueuePopper getIPopperInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void pushTask(final int taskId) {
        // Example: with [3, 5, 7], pushing 5 gives [3, 7, 5], because an existing id moves to the
        // tail instead of being duplicated.
        if (taskList.contains(taskId)) {
            // Removing by the looked-up index calls List.remove(int); passing the int id directly
            // would remove by position instead of by value.
            int index = taskList.indexOf(taskId);
            if (index > -1) {
                taskList.remove(index);
            }
            taskList.add(taskId);
        } else {
            taskList.add(taskId);
        }
    }

    @Override
    public synchronized int popTask() {
        if (!taskList.isEmpty()) {
            return taskList.remove(0);
        }
        // -1 signals an empty queue to the caller.
        return -1;
    }

    @Override
    public boolean hasNext() {
        return !taskList.isEmpty();
    }

    @Override
    public synchronized boolean contains(int taskId) {
        for (Integer currentId : taskList) {
            if (currentId.equals(taskId)) {
                return true;
            }
        }
        return false;
    }
}
