package com.zenrivio.csp.internal.base.reportevent;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Uploads daily-activity events; no analytics upload server is configured, so there is nothing to do.
 */
public class CspDAUploadTask extends IdleScheduledTask {

    public CspDAUploadTask(Context context) {
        super("CspDAUploadTask", ETaskType.DA_UPLOAD_TASK);
    }
}
