package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import app.network.DeviceUtils2;
import app.profile.ServerProfileReader;

/**
 * The current network: connected or not, mobile or Wi-Fi, its SSID and its trusted-network name.
 */
public final class NetworkConnectivityManager {

    private NetworkConnectivityManager() {
    }

    public static boolean isConnected(Context context) {
        return DeviceUtils2.isNetworkAvailable(context);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = DeviceUtils2.getActiveNetworkInfo3(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes; "" when there is none.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The name the user gave the trusted network ssid; "" when ssid is not trusted.
     */
    public static String getTrustedNetworkName(Context context, String ssid) {
        if (ssid == null) {
            return "";
        }
        for (String entry : PolicyPreferenceStore.getInstance(context).getTrustedNetworks()) {
            ServerProfileReader profile = ServerProfileReader.fromString(entry);
            if (ssid.equals(profile.getSsid())) {
                return profile.getDummyName();
            }
        }
        return "";
    }
}
