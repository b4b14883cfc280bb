package com.zenrivio.android.vpn.result.data;

import java.util.HashMap;
import java.util.Map;

public enum VPNState {
    UNKNOWN,
    CONNECTED,
    IDLE,
    CONNECTING,
    DISCONNECTING,
    ERROR,
    PAUSED,
    RECONNECTING,
    INITIALIZING,
    DISCONNECTED,
    NEEDS_VPN_PERMISSION,
    PRE_CONNECTING,
    PERMISSION_REVOKED;

    /**
     * Letter codes and the status codes 0-13 share this map, and several codes lead to the same state.
     * The map is filled once in the static block and never changed afterwards.
     */
    private static Map<String, VPNState> codeToEnumMap;

    static {
        codeToEnumMap = new HashMap<>();
        codeToEnumMap.put("U", UNKNOWN);
        codeToEnumMap.put("I", IDLE);
        codeToEnumMap.put("C1", CONNECTED);
        codeToEnumMap.put("C0", CONNECTING);
        codeToEnumMap.put("D0", DISCONNECTING);
        codeToEnumMap.put("E", ERROR);
        codeToEnumMap.put("P", PAUSED);

        codeToEnumMap.put("0", CONNECTING);
        codeToEnumMap.put("1", CONNECTING);
        codeToEnumMap.put("2", CONNECTING);
        codeToEnumMap.put("3", CONNECTED);
        codeToEnumMap.put("4", ERROR);
        codeToEnumMap.put("5", IDLE);
        codeToEnumMap.put("6", NEEDS_VPN_PERMISSION);
        codeToEnumMap.put("7", CONNECTING);
        codeToEnumMap.put("8", IDLE);
        codeToEnumMap.put("9", ERROR);
        codeToEnumMap.put("10", ERROR);
        codeToEnumMap.put("11", PAUSED);
        codeToEnumMap.put("12", CONNECTING);
        codeToEnumMap.put("13", ERROR);
    }

    /**
     * Returns null for any code not in the map, including null and differently cased text such as
     * "c1". States such as DISCONNECTED or RECONNECTING are never returned.
     */
    public static VPNState parse(String value) {
        return codeToEnumMap.get(value);
    }
}
