package app.vpn4;

/**
 * Told when a VPN login attempt has finished, whatever its outcome.
 */
public interface VpnStateCallback {
    void onComplete();
}
