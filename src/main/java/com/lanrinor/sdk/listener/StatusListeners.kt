/*
 * Keeps registered VPN status listeners and passes each status change to all of them in the order
 * they were added.
 */
package com.lanrinor.sdk.listener

import com.lanrinor.pub.aidl.VpnConnectionStatus
import java.util.Collections

class StatusListeners {
    private val listeners: MutableList<VpnStatusListener> =
        Collections.synchronizedList(mutableListOf())

    /**
     * Returns the synchronized list itself, not a copy, so a caller that iterates it must hold its
     * lock while doing so.
     */
    val all: List<VpnStatusListener>
        get() = listeners

    fun add(vpnStatusListener: VpnStatusListener) {
        synchronized(listeners) { listeners.add(vpnStatusListener) }
    }

    fun onStatusChanged(status: VpnConnectionStatus, needToStoreVpnStatus: Boolean = true) {
        // The list lock is held for the whole loop, so add and remove from other threads wait
        // until every listener has been called.
        synchronized(listeners) {
            listeners.forEach {
                it.onStatusChanged(status, needToStoreVpnStatus)
            }
        }
    }

    fun remove(vpnStatusListener: VpnStatusListener) {
        synchronized(listeners) { listeners.remove(vpnStatusListener) }
    }
}
