package com.zenrivio.csp.internal.base.policy;

import android.content.Context;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventDispatcher;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.constants.PolicyLookup;

/**
 * Fetches the policy of each app registered for the "policyrefresh" event. The fetch stores it;
 * when it differs from the stored one, the event goes to the core and to the app.
 */
public class CspPolicyRefreshTask extends DailyScheduledTask {

    private static final String EVENT_ID = "policyrefresh";

    public CspPolicyRefreshTask(Context context) {
        super(context, "CspPolicyRefreshTask", ETaskType.POLICY_REFRESH_TASK);
    }

    @Override
    public ETaskStatus execute() {
        CspEventDispatcher dispatcher = CspEventDispatcher.getInstance(mContext);
        for (String appId : dispatcher.getRegisteredApps(EVENT_ID)) {
            CspPolicyInfo old = new CspPolicyClientV2(mContext, false).getRawPolicy(appId, PolicyLookup.cache);
            String policy;
            try {
                policy = McCoreClientImpl.getInstance(mContext).getPolicySync(appId);
            } catch (CspGeneralException e) {
                return failed(e.getExceptionDescription());
            }
            if (old == null || !policy.equals(old.getRawPolicyAsString())) {
                dispatcher.dispatch(appId, EVENT_ID, appId);
            }
        }
        return ETaskStatus.TaskSucceeded;
    }
}
