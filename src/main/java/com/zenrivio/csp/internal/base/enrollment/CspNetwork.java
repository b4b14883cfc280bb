package com.zenrivio.csp.internal.base.enrollment;

/**
 * The network the device is on, as the core names it.
 */
public class CspNetwork {

    public enum Type {
        NONE,
        WIFI,
        MOBILE
    }

    private final String networkId;
    private final Type type;

    public CspNetwork(String networkId, Type type) {
        this.networkId = networkId;
        this.type = type;
    }

    public String getNetworkID() {
        return networkId;
    }

    public Type getType() {
        return type;
    }
}
