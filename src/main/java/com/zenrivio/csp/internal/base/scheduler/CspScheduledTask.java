/*
 * Base for scheduled work: each subclass supplies its type, how often it runs, and what a run
 * does.
 */
package com.zenrivio.csp.internal.base.scheduler;

import com.zenrivio.csp.internal.base.CspComponent;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;

/**
 * A task the core's scheduler runs every {@link #getFrequency()} seconds.
 */
public abstract class CspScheduledTask extends CspComponent {

    /**
     * -1 until setTaskFrequency is called.
     */
    private long taskFrequency = -1;
    private CspErrorInfo errorInfo;

    public abstract ETaskType getTaskType();

    public abstract ETaskStatus execute();

    /**
     * In seconds; CspTaskScheduler compares it with the time since the task's last successful run.
     */
    public abstract long getFrequency();

    public long getTaskFrequency() {
        return taskFrequency;
    }

    public void setTaskFrequency(long taskFrequency) {
        this.taskFrequency = taskFrequency;
    }

    public void setErrorInfo(CspErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
