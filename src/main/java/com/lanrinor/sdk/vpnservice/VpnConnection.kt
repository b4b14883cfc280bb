package com.lanrinor.sdk.vpnservice

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.pub.aidl.VpnServerItem
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol
import kotlinx.coroutines.flow.Flow

/**
 * Abstraction over the VPN service. startVpn suspends and returns a flow of connection statuses;
 * both server lists default to empty, so a caller may supply either one. persistConnectionStatus
 * takes a plain String, while getCurrentConnectionStatus returns a VpnConnectionStatus.
 */
interface VpnConnection {
    /** Starts the VPNService with a list of servers to try connection with.
     * @param vpnServerItem list of [VpnServerItem] entities to use
     * @param connectionSpec [VpnConnectionSpec] to use
     * @param vpnToken entity to be sent to the VPNService
     * @param wgServerItem list of WireGuard server items
     * @return a flow containing [VpnConnectionStatus] values indicating connection progress */
    suspend fun startVpn(
        vpnServerItem: List<VpnServerItem> = listOf(),
        vpnToken: String,
        connectionSpec: VpnConnectionSpec,
        wgServerItem: List<ServerItem> = listOf()
    ): Flow<VpnConnectionStatus>

    /** Stops the VPNService
     * @return [Flow] containing a [VpnConnectionStatus] */
    fun stopVpn(): Flow<VpnConnectionStatus>

    /** Sets the hold state of the VPN connection.
     * @param holdOn - whether the connection is held.
     * @return a [Flow] containing a [VpnConnectionStatus] */
    fun setHold(holdOn: Boolean): Flow<VpnConnectionStatus>

    /** Persists the last known connection status */
    fun persistConnectionStatus(status: String)

    /** Updates the VPN to enable/disable diagnostic logging
     * @param loggingEnabled */
    fun updateLoggingEnabled(loggingEnabled: Boolean)

    /** Returns the current connection status */
    fun getCurrentConnectionStatus(): VpnConnectionStatus

    /** Returns the current vpn protocol */
    val vpnProtocol: VpnProtocol
}
