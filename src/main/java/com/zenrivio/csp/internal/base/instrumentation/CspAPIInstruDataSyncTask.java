package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Writes the SDK's in-memory telemetry to its store; telemetry is off, so there is nothing to do.
 */
public class CspAPIInstruDataSyncTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspAPIInstruDataSyncTask(Context context) {
        name = "CspAPIInstruDataSyncTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.API_INSTRU_DATA_SYNC_TASK;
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
