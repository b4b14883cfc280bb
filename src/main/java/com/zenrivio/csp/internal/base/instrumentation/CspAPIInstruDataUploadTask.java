package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Uploads the SDK's own telemetry; telemetry is off, so there is nothing to do.
 */
public class CspAPIInstruDataUploadTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspAPIInstruDataUploadTask(Context context) {
        name = "CspAPIInstruDataUploadTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.API_INSTRU_DATA_UPLOAD_TASK;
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
