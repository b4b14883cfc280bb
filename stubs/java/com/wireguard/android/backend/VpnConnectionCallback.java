// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central). Fork member: told when the tunnel is up.
package com.wireguard.android.backend;

public interface VpnConnectionCallback {
    void onVpnConnected();
}
