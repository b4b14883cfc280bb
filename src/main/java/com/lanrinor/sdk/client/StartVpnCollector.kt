/*
 * Collects statuses produced while starting the VPN and ignores PRE_CONNECTING and DISCONNECTED.
 * For each other status it marks the service's request as succeeded in the priority queue,
 * notifies listeners on the main dispatcher, and then passes the status to statusUpdated.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.view.PolarCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class StartVpnCollector<T>(
  private val client: PolarbearVpnClient,
  private val apiService: ApiService,
  private val cb: PolarCallback
) : FlowCollector<VpnConnectionStatus> {
  override suspend fun emit(status: VpnConnectionStatus) {
    if (status === VpnConnectionStatus.PRE_CONNECTING || status === VpnConnectionStatus.DISCONNECTED) {
      return
    }
    client.apiServicePriorityQueue.requestSucceeded(apiService.name)
    withContext(Dispatchers.Main) {
      client.listeners.onStatusChanged(status, false)
    }
    // This runs only after the main-dispatcher block returns, so listeners see each status before
    // statusUpdated handles it.
    client.statusUpdated(cb, status)
  }
}
