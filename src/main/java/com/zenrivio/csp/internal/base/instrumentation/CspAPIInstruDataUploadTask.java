/*
 * A DailyScheduledTask registered under API_INSTRU_DATA_UPLOAD_TASK; when the scheduler calls
 * execute, it hands the work to the shared telemetry client's upload.
 */
package com.zenrivio.csp.internal.base.instrumentation;

import android.content.Context;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.telemetry.ITelemetry;

/**
 * Reports the SDK's aggregated telemetry, stored and in memory, as analytics events.
 */
public class CspAPIInstruDataUploadTask extends DailyScheduledTask {

    public CspAPIInstruDataUploadTask(Context context) {
        super(context, "CspAPIInstruDataUploadTask", ETaskType.API_INSTRU_DATA_UPLOAD_TASK);
    }

    @Override
    public ETaskStatus execute() {
        ITelemetry telemetry = McCSPClientImpl.getCspTelemetryClient();
        // With no telemetry client there is nothing to report, so the run counts as succeeded and
        // the scheduler records it. Only a false result from upload takes the failed path.
        return telemetry == null || telemetry.upload() ? ETaskStatus.TaskSucceeded
                : failed("Telemetry not reported");
    }
}
