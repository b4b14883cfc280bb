/*
 * Classifies the device's current network as "wifi", "cellular" or "unknown". It checks
 * WifiManager first and falls back to the capabilities of the active network.
 */
package com.lanrinor.sdk.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

object NetworkUtils {
    /**
     * Return true if device is currently connected to wifi network.
     */
    private fun isDeviceUsingWiFi(context: Context): Boolean {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?

        if (wifiManager == null || !wifiManager.isWifiEnabled) {
            return false
        }

        // getNetworkId returns -1 when Wi-Fi is enabled but not associated with a network, so that
        // case counts as not using Wi-Fi.
        return wifiManager.getConnectionInfo().getNetworkId() != -1
    }


    /**
     * Return the type of the active network: "wifi", "cellular" or "unknown".
     */
    fun getTypeOfNetwork(context: Context): String {
        // Any Throwable raised by the system service calls yields "unknown" instead of reaching
        // the caller.
        try {
            if (isDeviceUsingWiFi(context)) {
                return "wifi"
            }

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager == null) {
                return "unknown"
            }

            val activeNetwork =
                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
            // Both the cellular transport and the internet capability are required. Null
            // capabilities, as with no active network, fall through to "unknown".
            if (activeNetwork != null && activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ) {
                return "cellular"
            }
        } catch (t: Throwable) {
            return "unknown"
        }
        return "unknown"
    }
}
