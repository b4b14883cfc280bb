/*
 * Gives read-only access to app flags and account strings kept in one private SharedPreferences
 * file. A process-wide singleton is created on the first getInstance call, which also stores the
 * first non-null context passed in. Every getter then reopens the same preferences file through
 * that context. When a key was never written, the getter falls back to a per-key default.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private final static String KEY_SHOW_ZENBEDEX = "show_zenbedex";
    private final static String KEY_FIRST_MAIN_LAUNCH = "key_first_main_launch";
    private final static String KEY_FIRST_LAUNCH = "key_first_launch";
    private final static String KEY_TURN_OFF_VPN_IN_SLEEP_MODE = "turn_off_vpn_in_sleep_mode";
    private final static String KEY_SHOW_NOTIFICATION_BUBBLE = "show_notification_bubble";
    private final static String NOTIFY_ABOUT_CONNECT = "notify_about_connect";
    private final static String SHOW_PROMO_BUBBLE = "show_promo_bubble";
    private final static String USER_TYPE = "user_type";
    private final static String CURRENT_SUBS = "current_subs";
    private final static String REMAINING_TRAFFIC = "remaining_traffic";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public volatile static AppSettings instance;
    public static Context context;

    /**
     * Only the first context given is kept; contexts passed in later calls are ignored, even if
     * they differ.
     */
    public static AppSettings getInstance(Context appContext) {
        if (context == null) {
            context = appContext;
        }
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("MCAFEE_SHAREDPREFS_KEY", Context.MODE_PRIVATE);
        // An absent key returns the caller's default directly, so isNotifyAboutConnect yields true
        // until the key is stored.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getBoolean(key, defaultValue);

    }

    public String getString(String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("MCAFEE_SHAREDPREFS_KEY", Context.MODE_PRIVATE);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }

    public boolean isShowZenbedex() {
        return getBoolean(KEY_SHOW_ZENBEDEX, false);
    }

    public boolean isFirstMainLaunch() {
        return getBoolean(KEY_FIRST_MAIN_LAUNCH, false);
    }

    public boolean isFirstLaunch() {
        return getBoolean(KEY_FIRST_LAUNCH, false);
    }

    public boolean isTurnOffVpnInSleepMode() {
        return getBoolean(KEY_TURN_OFF_VPN_IN_SLEEP_MODE, false);
    }

    public boolean isShowNotificationBubble() {
        return getBoolean(KEY_SHOW_NOTIFICATION_BUBBLE, false);
    }

    public boolean isNotifyAboutConnect() {
        // Unlike the other flags, this one defaults to true when it was never set.
        return getBoolean(NOTIFY_ABOUT_CONNECT, true);
    }

    public boolean isShowPromoBubble() {
        return getBoolean(SHOW_PROMO_BUBBLE, false);
    }

    public String getUserType() {
        // Both user type and current subscription read "free" until a value is stored, while
        // remaining traffic reads an empty string.
        return getString(USER_TYPE, "free");
    }

    public String getCurrentSubs() {
        return getString(CURRENT_SUBS, "free");
    }

    public String getRemainingTraffic() {
        return getString(REMAINING_TRAFFIC, "");
    }


}
