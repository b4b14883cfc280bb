/*
 * Gives each VPN connection state a fixed integer code and maps codes back to states. A static
 * block fills a lookup map from values() once when the enum loads, and fromValue reads that map.
 */
package com.zenrivio.safeconnectui.home.homefragment;

import java.util.HashMap;
import java.util.Map;

/***
 * VPN Connection State
 */
public enum VpnConnectionState {
    VPN_IDLE(0),
    VPN_CONNECTED(1),
    VPN_CONNECTING(2),
    VPN_DISCONNECTING(3);

    private final int connectionTypeValue;
    /**
     * Raw map keyed by the boxed int code, so fromValue must cast the stored value back to the
     * enum.
     */
    public final static Map stateByValue = new HashMap<>();

    static {
        for (VpnConnectionState state : values()) {
            stateByValue.put(state.getConnectionTypeValue(), state);
        }
    }

    VpnConnectionState(int state) {
        this.connectionTypeValue = state;
    }

    public static VpnConnectionState[] getAllStates() {
        return new VpnConnectionState[]{
                VPN_IDLE,
                VPN_CONNECTED,
                VPN_CONNECTING,
                VPN_DISCONNECTING,
        };
    }

    public int getConnectionTypeValue() {
        return connectionTypeValue;
    }

    public static VpnConnectionState fromValue(int value) {
        // Returns null for any code with no state, for example 4 or -1.
        return (VpnConnectionState) stateByValue.get(value);
    }

}
