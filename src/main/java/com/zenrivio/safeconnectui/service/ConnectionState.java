/*
 * Holds one process-wide record of the current network: its type, Wi-Fi SSID and whether it is
 * secured. Callers get the shared object from getInstance and update it through setConnection.
 */
package com.zenrivio.safeconnectui.service;

public class ConnectionState {

    public enum ConnectionType {
        TYPE_WIFI_CONNECTED(1),
        TYPE_MOBILE_CONNECTED(2),
        TYPE_DISCONNECTED(3),
        TYPE_UNKNOWN(4);

        private final int connType;

        ConnectionType(int connType) {
            this.connType = connType;
        }

        public int getConnType() {
            return connType;
        }

        public static ConnectionType[] allTypes() {
            return new ConnectionType[]{TYPE_WIFI_CONNECTED, TYPE_MOBILE_CONNECTED, TYPE_DISCONNECTED, TYPE_UNKNOWN};
        }

    }

    /**
     * Starts as disconnected with an empty SSID and unsecured, the same values setConnection
     * stores for any non-Wi-Fi type.
     */
    public ConnectionType connectionType = ConnectionType.TYPE_DISCONNECTED;
    public String ssid = "";
    public boolean secured = false;

    public static ConnectionState instance = null;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static ConnectionState getInstance() {
        if(instance == null)
            instance = new ConnectionState();
        return instance;
    }

    public ConnectionType getConnectionType() { return this.connectionType; }

    public boolean isSecured() { return this.secured; }

    public String getSsid() { return this.ssid; }


    public void setConnection(ConnectionType connectionType, String ssid, boolean secured) {
        this.connectionType = connectionType;

        // Only Wi-Fi keeps the given SSID and flag. For example, (TYPE_MOBILE_CONNECTED, "Home",
        // true) is stored as an empty SSID and unsecured.
        if(connectionType == ConnectionType.TYPE_WIFI_CONNECTED) {
            this.ssid = ssid;
            this.secured = secured;
        }
        else {
            this.ssid = "";
            this.secured = false;
        }
    }
}
