/*
 * Forwards a status to the client's listeners, passing false as the second argument.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus

private fun PolarbearVpnClient.notifyListeners(status: VpnConnectionStatus) {
  listeners.onStatusChanged(status, false)
}
