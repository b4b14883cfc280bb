package com.zenrivio.csp.internal.base.policy;

import android.content.Context;

import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.base.scheduler.IdleScheduledTask;

/**
 * Refreshes cached policies; the app fetches its policy itself, so there is nothing to do.
 */
public class CspPolicyRefreshTask extends IdleScheduledTask {

    public CspPolicyRefreshTask(Context context) {
        super("CspPolicyRefreshTask", ETaskType.POLICY_REFRESH_TASK);
    }
}
