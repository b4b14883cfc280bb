package com.zenrivio.csp.libs.scheduler;

/**
 * Unit of work scheduled through {@link Scheduler}.
 */
public abstract class AbstractTask {

    /**
     * Result on executing this task.
     */
    public enum TaskResult {
        SUCCESS, FAILURE, RETRY
    }

    /**
     * Stays 0 until Scheduler.addTask assigns the id from the store.
     */
    private int taskId;

    public int getTaskId() {
        return taskId;
    }

    /**
     * Package-private, so only the scheduler package can assign ids.
     */
    void setTaskId(final int id) {
        this.taskId = id;
    }
    /**
     * Return taskName.
     */
    public abstract String getTaskName();

    /**
     * Provide the constraints for this task.
     */
    public abstract TaskConstraints getTaskConstraints();

    /**
     * Method to implement the work to be done by this task.
     */
    public abstract TaskResult performTask();
}
