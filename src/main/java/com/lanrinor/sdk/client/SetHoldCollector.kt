/*
 * Flow collector that forwards each connection status to the client's listeners, switching to the
 * main dispatcher so listeners run on the main thread.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class SetHoldCollector<T>(private val client: PolarbearVpnClient) : FlowCollector<VpnConnectionStatus> {
  override suspend fun emit(status: VpnConnectionStatus) {
    withContext(Dispatchers.Main) {
      client.listeners.onStatusChanged(status)
    }
  }
}
