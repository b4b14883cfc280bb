/*
 * Runs daily under CUSTOM_POLICY_REFRESH_TASK; execute hands the work to the core client's
 * resendParams and maps the outcome to a task status.
 */
package com.zenrivio.csp.internal.base.policy.custompolicy;

import android.content.Context;

import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Sends again the custom-policy params ("csp_custom_policy") each app set, so the policy service
 * refreshes its custom policy.
 */
public class CspCustomPolicyRefreshTask extends DailyScheduledTask {

    public CspCustomPolicyRefreshTask(Context context) {
        super(context, "CspCustomPolicyRefreshTask", ETaskType.CUSTOM_POLICY_REFRESH_TASK);
    }

    @Override
    public ETaskStatus execute() {
        try {
            McCoreClientImpl.getInstance(mContext).resendParams("csp_custom_policy");
            return ETaskStatus.TaskSucceeded;
        } catch (Exception e) {
            return failed(e.getMessage());
        }
    }
}
