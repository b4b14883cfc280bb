/*
 * Tells the client's listeners that the VPN status is now pre-connecting.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus

suspend fun PolarbearVpnClient.notifyPreConnecting() {
    listeners.onStatusChanged(VpnConnectionStatus.PRE_CONNECTING)
}
