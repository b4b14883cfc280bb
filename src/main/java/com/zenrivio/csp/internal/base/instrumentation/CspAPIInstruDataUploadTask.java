package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Uploads the SDK's own telemetry; telemetry is off, so there is nothing to do.
 */
public class CspAPIInstruDataUploadTask extends IdleScheduledTask {

    public CspAPIInstruDataUploadTask(Context context) {
        super("CspAPIInstruDataUploadTask", ETaskType.API_INSTRU_DATA_UPLOAD_TASK);
    }
}
