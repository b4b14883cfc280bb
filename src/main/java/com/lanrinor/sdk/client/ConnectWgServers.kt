/*
 * WireGuard counterpart of the OpenVPN server conversion. It ends the analytics API step as
 * successful and records the response id, country and protocol. It then stores the response's
 * servers on the client and returns them as a single-value flow.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.model.VpnServerResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Converts an Wireguard VpnServerResponse into a list of servers and updates client state.
 */
internal fun connectWgServers(apiService: ApiService, client: PolarbearVpnClient, response: VpnServerResponse): Flow<List<ServerItem>> {
    PolarAnalyticsController.apply {
        endOfAPIStep(true, apiService.ghostbearTech)
        // Unlike the OpenVPN path, no current IP is set here.
        client.currentConnectableId = response.id
        setConnectingTo(response.countryIso)
        setVpnProtocol(VpnProtocol.WIREGUARD)
    }
    client.currentServersWG = response.vpnServers
    return flowOf(client.currentServersWG)
}
