/*
 * Relays a WireGuard status to the client's listeners, passing false as the second argument.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus

internal suspend fun notifyConnectWgStatus(client: PolarbearVpnClient, status: VpnConnectionStatus) {
    client.listeners.onStatusChanged(status, false)
}
