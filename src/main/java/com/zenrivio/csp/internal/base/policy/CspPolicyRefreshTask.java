package com.zenrivio.csp.internal.base.policy;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Refreshes cached policies; the app fetches its policy itself, so there is nothing to do.
 */
public class CspPolicyRefreshTask extends CspScheduledTask {

    private static final long ONE_DAY = 86400;

    public CspPolicyRefreshTask(Context context) {
        name = "CspPolicyRefreshTask";
        module = "core";
    }

    @Override
    public ETaskType getTaskType() {
        return ETaskType.POLICY_REFRESH_TASK;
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
