/*
 * Receives deduplicated WireGuard statuses after the tunnel starts. It skips pre-connecting and
 * disconnected states. For every other status it marks the API service as succeeded, notifies
 * listeners on the main thread, then updates the client with the callback.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Forwards statuses emitted after `startVpn` to the listeners and the callback,
 * skipping pre-connecting and disconnected states.
 */
internal class ConnectWgStatusCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : FlowCollector<VpnConnectionStatus> {
    override suspend fun emit(status: VpnConnectionStatus) {
        if (status == VpnConnectionStatus.PRE_CONNECTING || status == VpnConnectionStatus.DISCONNECTED) {
            return
        }
        // This runs for every forwarded status, so one attempt can report success to the queue
        // several times.
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        // The call suspends until the listeners have been notified on Main, so they see each
        // status before statusUpdated runs.
        withContext(Dispatchers.Main) {
            notifyConnectWgStatus(client, status)
        }
        client.statusUpdated(cb, status)
    }
}
