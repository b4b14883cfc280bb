/*
 * Collects connection statuses from a retried connection: each status goes first to the listeners
 * on the main thread, then to the client together with the callback.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class RetryLastConnectionCollector(
    private val client: PolarbearVpnClient,
    private val cb: PolarCallback
) : FlowCollector<VpnConnectionStatus> {
    override suspend fun emit(value: VpnConnectionStatus) {
        withContext(Dispatchers.Main) {
            client.listeners.onStatusChanged(value, false)
        }
        // Runs after the main-thread notification has finished, back on the collector's own
        // context.
        client.statusUpdated(cb, value)
    }
}
