package com.zenrivio.android.network;

/**
 * An interface to manage connectivity of the device
 */
public interface NetworkManager {
    /**
     * Constraint values for callers; this enum attaches no behaviour itself.
     */
    enum Constraint {UnMetered, NotRoaming, Any}

    /**
     * A listener interface to listen for the network connectivity changes
     */
    interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }
}
