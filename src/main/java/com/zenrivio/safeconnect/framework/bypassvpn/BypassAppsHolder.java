package com.zenrivio.safeconnect.framework.bypassvpn;

/**
 * The bundled list of bypass apps, as read from raw/vpn_bypass_apps.
 */
public class BypassAppsHolder {
    private BypassApp[] apps;

    public BypassApp[] getApps() {
        return apps;
    }
}
