/*
 * Gets each VPN state change, and SDK errors through vpnError.
 */
package com.zenrivio.android.vpn.result.listener;

import com.zenrivio.android.vpn.exception.SDKException;
import com.zenrivio.android.vpn.result.data.VPNState;

public interface VpnStateListener {
    void vpnStateChanged(VPNState state);

    void vpnError(SDKException exception);
}
