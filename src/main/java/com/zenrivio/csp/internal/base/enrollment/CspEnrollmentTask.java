/*
 * A daily task that succeeds at once when prefs already hold a client id. Otherwise it requests a
 * device id synchronously from the core client and succeeds only if a non-empty id comes back.
 */
package com.zenrivio.csp.internal.base.enrollment;

import android.content.Context;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.utils.StringUtils;

/**
 * Enrolls the device when it has no client id yet.
 */
public class CspEnrollmentTask extends DailyScheduledTask {

    public CspEnrollmentTask(Context context) {
        super(context, "CspEnrollmentTask", ETaskType.ENROLLMENT_TASK);
    }

    @Override
    public ETaskStatus execute() {
        // An enrolled device returns here without making any request.
        if (StringUtils.isValidString(new CspBasicEnrollClient(mContext).getDeviceId())) {
            return ETaskStatus.TaskSucceeded;
        }
        try {
            return StringUtils.isValidString(McCoreClientImpl.getInstance(mContext).getDeviceIDSync("YOUR_CSP_APP_ID"))
                    ? ETaskStatus.TaskSucceeded : failed("No client id");
        } catch (CspGeneralException e) {
            // The exception's description becomes the failure reason.
            return failed(e.getExceptionDescription());
        }
    }
}
