package util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import app.network.DeviceUtils2;
import app.profile.ServerProfileReader;

/**
 * The current network as the protection screens see it: connected or not, Wi-Fi or other
 * (mobile, ethernet), the Wi-Fi SSID and the name the user gave it as a trusted network.
 */
public final class NetworkConnectivityManager {
    private NetworkConnectivityManager() {
    }

    public static boolean isConnected(Context context) {
        return DeviceUtils2.isNetworkAvailable(context);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context) && !DeviceUtils2.isWifiConnected(context);
    }

    /**
     * The SSID without its quotes, or "" when it is not known.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replaceAll("^\"|\"$", "");
        return WifiManager.UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /**
     * The user-given name of the trusted network with this SSID (its SSID when unnamed), or "" when
     * the network is not trusted.
     */
    public static String getTrustedNetworkName(Context context, String ssid) {
        for (String entry : PolicyPreferenceStore.getInstance(context).getTrustedNetworks()) {
            ServerProfileReader profile = ServerProfileReader.fromString(entry);
            if (profile.getSsid().equals(ssid)) {
                return profile.getDummyName().isEmpty() ? ssid : profile.getDummyName();
            }
        }
        return "";
    }
}
