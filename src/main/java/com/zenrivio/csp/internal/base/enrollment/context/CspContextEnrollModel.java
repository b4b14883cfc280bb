/*
 * Stores the device's network id and type in a CdcPropertyStore, then on a forced sync posts them
 * with the trigger to the "context" endpoint inside an enrollment request. updateNetwork has to
 * run before forceSync for the network params to carry the current network. A failed post is
 * recorded as error info, read through getCspErrorInfo, before the exception is rethrown.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.enrollment.CspNetwork;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.internal.base.errorexception.CspHttpException;
import com.zenrivio.csp.internal.base.utils.CoreUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The device's context data (its current network) kept for enrollment; a sync sends it to the
 * policy service with what triggered it.
 */
public class CspContextEnrollModel {

    private final Context mContext;
    private final CdcPropertyStore mStore;
    /**
     * Set only when a post fails, and never cleared here, so it keeps the last failure even after
     * a later sync succeeds.
     */
    private CspErrorInfo mErrorInfo;

    public CspContextEnrollModel(Context context) {
        mContext = context;
        mStore = new CdcPropertyStore(context);
    }

    /**
     * True only when network is non-null and both writes succeed. The && chain stops at the first
     * failed write, so a false result can leave network_id updated while network_type keeps its
     * old value.
     */
    public boolean updateNetwork(CspNetwork network) {
        return network != null && mStore.set("network_id", network.getNetworkID())
                && mStore.set("network_type", String.valueOf(network.getType()));
    }

    public void forceSync(String triggerFlag) throws CspHttpException {
        // The trigger is stored before the post, so it is kept even when the request fails.
        mStore.set("last_sync_trigger", triggerFlag);
        HashMap<String, String> params = new HashMap<>();
        params.put("trigger", triggerFlag);
        params.put("network_id", mStore.get("network_id"));
        params.put("network_type", mStore.get("network_type"));
        CspEnrollmentReqInternal request = new CspEnrollmentReqInternal();
        request.setAppId("YOUR_CSP_APP_ID");
        request.setClientId(new CspBasicEnrollClient(mContext).getDeviceId());
        request.setSdkVersion(CoreUtils.getVersionName());
        request.setParams(params);
        try {
            McCoreClientImpl.getInstance(mContext).post("context", (JSONObject) request.toJSON());
        } catch (CspHttpException e) {
            // A message starting with "Network Error" is classed as NETWORK and any other as
            // CLIENTAPI; CspHttpClient uses that prefix for I/O failures.
            mErrorInfo = McCSPClientImpl.buildApiErrorInfo(e.getMessage().startsWith("Network Error")
                    ? CspErrorType.NETWORK : CspErrorType.CLIENTAPI, e.getMessage());
            // Rethrown after recording, so callers still see the failure.
            throw e;
        }
    }

    public CspErrorInfo getCspErrorInfo() {
        return mErrorInfo;
    }
}
