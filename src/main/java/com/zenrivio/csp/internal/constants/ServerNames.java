package com.zenrivio.csp.internal.constants;

/**
 * Names of the servers in the service-discovery table; toString gives the table key.
 */
public enum ServerNames {
    SERVER_POLICY("policy"),
    SERVER_SHP_ROUTER("shp_router");

    private final String name;

    ServerNames(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
