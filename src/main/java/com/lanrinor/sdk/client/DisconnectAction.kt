/*
 * Records the disconnect through the analytics controller, then stops the VPN for OpenVPN or
 * WireGuard and relays each stop status to the client's listeners on the main thread.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.analytics.PolarAnalyticsRepository
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

/**
 * Disconnect the VPN and dispatches any needed callbacks.
 */
internal class DisconnectAction(
    private val disconnectFromException: Boolean,
    private val cb: PolarCallback?,
    private val client: PolarbearVpnClient
) {

    suspend operator fun invoke() {
        // Analytics reporting runs before the protocol check, so it happens even when neither
        // protocol branch applies.
        PolarAnalyticsController.disconnect(
            disconnectFromException,
            PolarAnalyticsRepository(cb, client.persistenceUtility, client.apiServicePriorityQueue)
        )
        when (client.manager.vpnProtocol) {
            VpnProtocol.OPENVPN -> {
                // The empty catch swallows stop errors, so collection just ends and listeners
                // receive no failure status.
                client.manager.stopVpn().catch { }.collect {
                    withContext(Dispatchers.Main) { client.listeners.onStatusChanged(it, false) }
                }
            }
            VpnProtocol.WIREGUARD -> {
                client.manager.stopVpn().catch { }.collect {
                    withContext(Dispatchers.Main) { client.listeners.onStatusChanged(it, false) }
                }
            }
            else -> {}
        }
    }
}
