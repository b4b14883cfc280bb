package com.zenrivio.csp.internal.base.policy.custompolicy;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Refreshes custom policies; no app uses one, so there is nothing to do.
 */
public class CspCustomPolicyRefreshTask extends IdleScheduledTask {

    public CspCustomPolicyRefreshTask(Context context) {
        super("CspCustomPolicyRefreshTask", ETaskType.CUSTOM_POLICY_REFRESH_TASK);
    }
}
