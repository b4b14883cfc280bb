/*
 * Holds a fixed default channel name, visible only within this module.
 */
package com.lanrinor.sdk.vpnservice

internal object VpnConstants {
    /**
     * Being const, this value is inlined wherever it is used.
     */
    const val DEFAULT_CHANNEL_NAME = "VPN"
}
