/*
 * A daily task that builds a context model, records the device's current network in it, then
 * forces a sync tagged with the data-collection trigger value.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.constants.ContextEnrollmentTriggerFlag;

/**
 * Collects the device's context data (its current network) into the context model and sends it.
 */
public class CspContextDataCollectionTask extends DailyScheduledTask {

    public CspContextDataCollectionTask(Context context) {
        super(context, "CspContextDataCollectionTask", ETaskType.CONTEXT_DATA_COLLECTION_TASK);
    }

    @Override
    public ETaskStatus execute() {
        CspContextEnrollModel model = new CspContextEnrollModel(mContext);
        model.updateNetwork(DeviceUtils.getCspNetwork(mContext));
        try {
            model.forceSync(ContextEnrollmentTriggerFlag.DATA_COLLECTION.getValue());
            return ETaskStatus.TaskSucceeded;
        } catch (Exception e) {
            return failed(e.getMessage());
        }
    }
}
