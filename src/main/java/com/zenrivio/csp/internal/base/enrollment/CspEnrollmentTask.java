package com.zenrivio.csp.internal.base.enrollment;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Re-enrolls the device; enrollment happens when a client asks for its client id, so there is nothing to do.
 */
public class CspEnrollmentTask extends IdleScheduledTask {

    public CspEnrollmentTask(Context context) {
        super("CspEnrollmentTask", ETaskType.ENROLLMENT_TASK);
    }
}
