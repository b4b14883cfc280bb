package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Writes the SDK's in-memory telemetry to its store; telemetry is off, so there is nothing to do.
 */
public class CspAPIInstruDataSyncTask extends IdleScheduledTask {

    public CspAPIInstruDataSyncTask(Context context) {
        super("CspAPIInstruDataSyncTask", ETaskType.API_INSTRU_DATA_SYNC_TASK);
    }
}
