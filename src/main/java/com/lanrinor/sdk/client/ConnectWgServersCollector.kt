/*
 * Collects the WireGuard server list and starts the tunnel. The manager's status flow is
 * deduplicated, and each status is handed to ConnectWgStatusCollector. Any failure other than
 * cancellation is logged and reported through the client's connection-error path.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.view.PolarCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Calls `startVpn`, thats emit the status of the current vpn connection attempt.
 */
internal class ConnectWgServersCollector(
    private val client: PolarbearVpnClient,
    private val cb: PolarCallback,
    private val apiService: ApiService
) : FlowCollector<List<ServerItem>> {
    /**
     * The emitted list is ignored. Both the empty check and startVpn read client.currentServersWG
     * instead.
     */
    override suspend fun emit(list: List<ServerItem>) {
        try {
            // An empty server list ends silently, with no callback. A null vpnToken throws in the
            // call below and reaches connectionError through the catch.
            if (client.currentServersWG.isEmpty()) return
            (
                client.manager.startVpn(
                    emptyList(),
                    client.vpnToken!!,
                    client.connectionSpec,
                    client.currentServersWG
                )
            ).distinctUntilChanged().collect(ConnectWgStatusCollector(client, apiService, cb))
        } catch (e: Throwable) {
            // Don't collect cancellation exceptions.
            if (e !is CancellationException) {
                TBLog.e("PolarClient", "WG manager.startVpn Wireguard: ${e.message}")
                client.connectionError(e, cb)
            }
        }
    }
}
