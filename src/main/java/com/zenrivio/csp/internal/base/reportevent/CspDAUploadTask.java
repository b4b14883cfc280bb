package com.zenrivio.csp.internal.base.reportevent;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Uploads daily-activity events; no analytics upload server is configured, so there is nothing to do.
 */
public class CspDAUploadTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspDAUploadTask(Context context) {
        name = "CspDAUploadTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.DA_UPLOAD_TASK;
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
