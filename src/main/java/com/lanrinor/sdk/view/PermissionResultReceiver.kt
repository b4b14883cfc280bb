package com.lanrinor.sdk.view

import android.os.Handler
import android.os.ResultReceiver
import com.lanrinor.sdk.model.VpnProtocol

/** Receives the VPN permission result sent by [VpnPermissionActivity], along with the
 * callback and the VPN protocol to use once permission is granted. */
open class PermissionResultReceiver(handler: Handler) : ResultReceiver(handler) {
    var callback: PolarCallback? = null
    /**
     * Stays OPENVPN unless the sender sets another protocol before the result arrives.
     */
    var vpnProtocol: VpnProtocol = VpnProtocol.OPENVPN
}
