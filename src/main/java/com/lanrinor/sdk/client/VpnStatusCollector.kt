/*
 * Acts only on DISCONNECTED statuses. It runs notifyDisconnected on the main dispatcher and waits
 * for it to finish, then calls client.updateManager with the protocol given at construction.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.model.VpnProtocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class VpnStatusCollector(
    private val client: PolarbearVpnClient,
    private val vpnProtocol: VpnProtocol
) : FlowCollector<VpnConnectionStatus> {

    override suspend fun emit(value: VpnConnectionStatus) {
        if (value == VpnConnectionStatus.DISCONNECTED) {
            withContext(Dispatchers.Main) {
                notifyDisconnected(client, value)
            }
            client.updateManager(vpnProtocol)
        }
    }
}
