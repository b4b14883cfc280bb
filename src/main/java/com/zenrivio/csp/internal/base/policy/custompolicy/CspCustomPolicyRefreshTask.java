package com.zenrivio.csp.internal.base.policy.custompolicy;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Refreshes custom policies; no app uses one, so there is nothing to do.
 */
public class CspCustomPolicyRefreshTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspCustomPolicyRefreshTask(Context context) {
        name = "CspCustomPolicyRefreshTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.CUSTOM_POLICY_REFRESH_TASK;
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
