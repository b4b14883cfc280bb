/*
 * Adapts a named WireGuard configuration to the backend library's Tunnel interface and records the
 * last state the backend reports through onStateChange.
 */
package com.lanrinor.sdk.client

import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

class WGTunnel(private val name: String,
               var config: Config?,
               state: Tunnel.State
) : Tunnel {
    companion object {
        private val TAG = WGTunnel::class.java.simpleName
    }

    override fun getName(): String = name

    var state: Tunnel.State = state
        private set

    override fun onStateChange(newState: Tunnel.State) {
        onStateChanged(newState)
    }

    /**
     * Any state other than UP first passes null statistics; the new state is then stored and
     * returned.
     */
    fun onStateChanged(state: Tunnel.State): Tunnel.State {
        if (state != Tunnel.State.UP)
            onStatisticsChanged(null)
        this.state = state
        return state
    }

    fun onStatisticsChanged(statistics: Statistics?): Statistics? {
        return statistics
    }
}
