package com.zenrivio.safeconnect.framework.bypassvpn;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * An app whose traffic bypasses the VPN, or which turns the VPN off while it runs. Stored as JSON.
 */
public class BypassApp {
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("bypass_vpn")
    private boolean bypassVPN;
    @SerializedName("disable_vpn")
    private boolean disableVPN;

    public BypassApp(String packageName, boolean bypassVPN, boolean disableVPN) {
        this.packageName = packageName;
        this.bypassVPN = bypassVPN;
        this.disableVPN = disableVPN;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean shouldBypassVPN() {
        return bypassVPN;
    }

    public boolean shouldDisableVPN() {
        return disableVPN;
    }

    public String getJSONObjectString() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for text that is not a BypassApp with a package name.
     */
    public static BypassApp getBypassAppFromJSON(String json) {
        try {
            BypassApp app = new Gson().fromJson(json, BypassApp.class);
            return app == null || app.packageName == null ? null : app;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "BypassApp{" + packageName + ", bypass=" + bypassVPN + ", disable=" + disableVPN + '}';
    }
}
