package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Collects device context data; the app asks for no context parameters, so there is nothing to do.
 */
public class CspContextDataCollectionTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspContextDataCollectionTask(Context context) {
        name = "CspContextDataCollectionTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.CONTEXT_DATA_COLLECTION_TASK;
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
