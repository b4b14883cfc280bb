/*
 * Lists seven Wi-Fi security node types, three NODE_TYPE values and four NODE_PROTECTION_TYPE
 * values, each bound to a fixed int code from 1 to 7 in declaration order.
 */
package com.zenrivio.safeconnectui.home.torneVex;

public enum WifiSecurityNodeType {
    NODE_TYPE_HALF_END(1),
    NODE_TYPE_HALF_START(2),
    NODE_TYPE_HALF(3),
    NODE_PROTECTION_TYPE_PROTECTED(4),
    NODE_PROTECTION_TYPE_TRUSTED(5),
    NODE_PROTECTION_TYPE_UNPROTECTED(6),
    NODE_PROTECTION_TYPE_DISCONNECTED(7);

    /**
     * Holds the int code given in each constant's declaration.
     */
    private final int connType;

    WifiSecurityNodeType(int state) {
        this.connType = state;
    }

    /**
     * Builds a new array on every call, in declaration order, so callers may change it without
     * affecting the enum.
     */
    public static WifiSecurityNodeType[] getAllTypes() {
        return new WifiSecurityNodeType[]{
                NODE_TYPE_HALF_END,
                NODE_TYPE_HALF_START,
                NODE_TYPE_HALF,
                NODE_PROTECTION_TYPE_PROTECTED,
                NODE_PROTECTION_TYPE_TRUSTED,
                NODE_PROTECTION_TYPE_UNPROTECTED,
                NODE_PROTECTION_TYPE_DISCONNECTED,
        };
    }
}
