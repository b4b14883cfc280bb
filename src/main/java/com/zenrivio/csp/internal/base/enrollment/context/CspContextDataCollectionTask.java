package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Collects device context data; the app asks for no context parameters, so there is nothing to do.
 */
public class CspContextDataCollectionTask extends IdleScheduledTask {

    public CspContextDataCollectionTask(Context context) {
        super("CspContextDataCollectionTask", ETaskType.CONTEXT_DATA_COLLECTION_TASK);
    }
}
