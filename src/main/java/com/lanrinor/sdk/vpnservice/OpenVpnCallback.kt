package com.lanrinor.sdk.vpnservice

/**
 * Callbacks of the VPN connection itself.
 */
interface OpenVpnCallback {
    fun onTokenExpired()

    fun onNeedsVpnPermission()

    fun onConnectableSelected(connectableId: Int) {}

    fun onConnectableIp(connectableIp: String) {}
}
