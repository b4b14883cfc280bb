package com.zenrivio.csp.internal.base.scheduler;

/**
 * A daily core task whose work the app does itself, so it only reports success.
 */
public abstract class IdleScheduledTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;
    private final ETaskType taskType;

    protected IdleScheduledTask(String name, ETaskType taskType) {
        this.name = name;
        module = "core";
        this.taskType = taskType;
    }

    @Override
    public ETaskType getTaskType() {
        return taskType;
    }

    @Override
    public ETaskStatus execute() {
        return ETaskStatus.TaskSucceeded;
    }

    @Override
    public long getFrequency() {
        return ONE_DAY;
    }
}
