package wifi;

/**
 * Interface definition for a callback to be invoked when the connectivity state changes.
 */
public interface ConnectivityListener {
    /**
     * Called when the device is connected to a Wi-Fi network.
     *
     * @param ssid    The SSID (Service Set Identifier) of the connected Wi-Fi network.
     * @param secured True if the connected Wi-Fi network is secured, false otherwise.
     */
    void onWifiConnected(String ssid, boolean secured);

    /**
     * Called when the device is connected to a mobile data network.
     */
    void onMobileConnected();

    /**
     * Called when the device is disconnected from the network.
     */
    void onDisconnected();
}
