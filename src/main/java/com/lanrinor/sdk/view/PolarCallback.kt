package com.lanrinor.sdk.view

import com.lanrinor.sdk.api.ApiCallback
import com.lanrinor.sdk.vpnservice.OpenVpnCallback

/**
 * ApiCallback and OpenVpnCallback both declare the two connectable callbacks, so Kotlin requires
 * an explicit override here.
 */
interface PolarCallback : ApiCallback, OpenVpnCallback {
    /** Triggered when a connectable server has been selected.
     * @param index of the selected connectable. */
    override fun onConnectableSelected(index: Int) {
        // The conflict is resolved in favour of ApiCallback; OpenVpnCallback's implementation is
        // not called.
        super<ApiCallback>.onConnectableSelected(index)
    }

    /** Triggered when a connectable IP is available.
     * @param connectableIp the connectable IP. */
    override fun onConnectableIp(connectableIp: String) {
        super<ApiCallback>.onConnectableIp(connectableIp)
    }
}
