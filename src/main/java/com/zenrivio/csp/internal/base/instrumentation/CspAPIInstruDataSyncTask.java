/*
 * A DailyScheduledTask registered under API_INSTRU_DATA_SYNC_TASK; when the scheduler calls
 * execute, it hands the work to the shared telemetry client.
 */
package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.telemetry.ITelemetry;

/**
 * Writes the SDK's in-memory telemetry to its store.
 */
public class CspAPIInstruDataSyncTask extends DailyScheduledTask {

    public CspAPIInstruDataSyncTask(Context context) {
        super(context, "CspAPIInstruDataSyncTask", ETaskType.API_INSTRU_DATA_SYNC_TASK);
    }

    @Override
    public ETaskStatus execute() {
        ITelemetry telemetry = McCSPClientImpl.getCspTelemetryClient();
        // A missing telemetry client counts as success, so the scheduler records the run and waits
        // out the full period. Only a false result from syncMemoryItems takes the failed path.
        return telemetry == null || telemetry.syncMemoryItems() ? ETaskStatus.TaskSucceeded
                : failed("Telemetry not stored");
    }
}
