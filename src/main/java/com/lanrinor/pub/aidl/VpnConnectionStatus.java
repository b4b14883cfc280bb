/*
 * Enumerates connection states, each holding a fixed integer code from 0 to 13 that get returns.
 * Here the codes run in declaration order.
 */
package com.lanrinor.pub.aidl;

public enum VpnConnectionStatus {
    INITIALIZING(0),
    CONNECTING(1),
    RECONNECTING(2),
    CONNECTED(3),
    ERROR(4),
    DISCONNECTED(5),
    NEEDS_VPN_PERMISSION(6),
    PRE_CONNECTING(7),
    PERMISSION_REVOKED(8),
    AUTHENTICATION_FAILURE(9),
    DEVICE_RESTART_REQUIRED(10),
    HOLD(11),
    CERT_VERIFY_FAIL(12),
    DISCONNECT_HANDSHAKE_ERROR(13);
    
    private int value;

    private VpnConnectionStatus(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }
}
