package com.zenrivio.csp.internal.base.enrollment;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Re-enrolls the device; enrollment happens when a client asks for its client id, so there is nothing to do.
 */
public class CspEnrollmentTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspEnrollmentTask(Context context) {
        name = "CspEnrollmentTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.ENROLLMENT_TASK;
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
