/*
 * Turns a successful OpenVPN region lookup into the servers to connect to. It closes the analytics
 * API step as successful and records the region id, first host, country and protocol. It then
 * stores the server list on the client and returns it as a single-value flow.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnServerItem
import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.RegionResponse
import com.lanrinor.sdk.model.VpnProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Converts an OpenVPN RegionResponse into a list of servers and updates client state.
 */
internal fun connectOpenVpnServers(apiService: ApiService, client: PolarbearVpnClient, response: RegionResponse): Flow<List<VpnServerItem>> {
    PolarAnalyticsController.apply {
        endOfAPIStep(true, apiService.ghostbearTech)
        client.currentConnectableId = response.id
        // Needs at least one server, because only the first server's host is kept as the current
        // IP.
        client.currentConnectableIp = response.servers[0].host
        setConnectingTo(response.countryIso)
        setVpnProtocol(VpnProtocol.OPENVPN)
    }
    client.currentServers = response.servers
    return flowOf(client.currentServers)
}
