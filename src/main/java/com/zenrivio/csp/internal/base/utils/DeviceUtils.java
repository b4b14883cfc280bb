/*
 * Static device and time helpers for the core: epoch seconds, formatted local and UTC time stamps,
 * a random hardware id, the package name as software id, OS details and the current network type.
 * getHardwareId is the only one that reads or writes the "csp_device" prefs.
 */
package com.zenrivio.csp.internal.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.zenrivio.csp.internal.base.enrollment.CspNetwork;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS = "csp_device";
    private static final String KEY_HARDWARE_ID = "hardware_id";
    /**
     * Second precision with no zone suffix, so strings from getLocalTime and getUTCTime look alike
     * and the caller must know which one it holds.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DeviceUtils() {
    }

    /**
     * @return current time in epoch seconds
     */
    public static long getCurrentTime() {
        // Integer division drops the milliseconds: 12345 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    public static String getLocalTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    public static String getUTCTime() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A random id made on first use and kept in this app's prefs: it names the device to the
     * policy service.
     */
    public static synchronized String getHardwareId(Context context) {
        // Synchronized so that two first calls in one process cannot each make a different id.
        // apply writes to disk later but updates the in-memory prefs at once, so the next call
        // already sees the stored id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_HARDWARE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_HARDWARE_ID, id).apply();
        }
        return id;
    }

    public static String getSoftwareId(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceOSType() {
        return "Android";
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A missing connectivity service or no active network gives type NONE with an empty name. An
     * active network without Wi-Fi transport, such as Ethernet, counts as MOBILE.
     */
    public static CspNetwork getCspNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return new CspNetwork("", CspNetwork.Type.NONE);
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return new CspNetwork("wifi", CspNetwork.Type.WIFI);
        }
        return new CspNetwork("mobile", CspNetwork.Type.MOBILE);
    }
}
