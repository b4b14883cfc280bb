package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.enrollment.CspNetwork;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;

/**
 * The device's context data (its current network) kept for enrollment. No context-data upload
 * server is configured, so a sync only records the trigger.
 */
public class CspContextEnrollModel {

    private final CdcPropertyStore mStore;

    public CspContextEnrollModel(Context context) {
        mStore = new CdcPropertyStore(context);
    }

    public boolean updateNetwork(CspNetwork network) {
        return network != null && mStore.set("network_id", network.getNetworkID())
                && mStore.set("network_type", String.valueOf(network.getType()));
    }

    public void forceSync(String triggerFlag) {
        mStore.set("last_sync_trigger", triggerFlag);
    }

    public CspErrorInfo getCspErrorInfo() {
        return null;
    }
}
