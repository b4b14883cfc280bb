/*
 * Callback for each VPN connection status change and whether that status should be stored.
 */
package com.lanrinor.sdk.listener

import com.lanrinor.pub.aidl.VpnConnectionStatus

interface VpnStatusListener {
    fun onStatusChanged(status: VpnConnectionStatus, needToStoreState: Boolean = true)
}
