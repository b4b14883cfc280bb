/*
 * Bundles an optional error and an optional VPN connection status into one serializable message.
 */
package com.lanrinor.sdk.client

import com.lanrinor.pub.aidl.VpnConnectionStatus
import java.io.Serializable

/**
 * Both fields default to null, so either, both or neither may be set.
 */
class PolarbearBroadcastMessage(
    val throwable: Throwable? = null,
    val vpnConnectionStatus: VpnConnectionStatus? = null
) : Serializable
