package com.zenrivio.safeconnect.framework.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Hashtable;

/**
 * enumeration of the app's intents.
 */
public enum MSCIntents {
    /**
     * Each literal wraps an action string. toString returns that string, not the literal name, and
     * lookups are keyed by it.
     */
    SHOW_EULA_SCREEN("safeconnect.intent.show_eula"),
    SHOW_QUICK_TOUR_SCREEN("safeconnect.intent.show_quick_tour"),
    SHOW_LANDING_SCREEN("safeconnect.intent.show_main"),
    SHOW_COACHMARK_TEMP_SCREEN("safeconnect.intent.show_coachmark"),
    SHOW_WEB_VIEW_SCREEN("safeconnect.intent.show_web_view"),
    SHOW_SETTINGS_SCREEN("safeconnect.intent.show_settings"),
    SHOW_AD_TRACKER_SCREEN("safeconnect.intent.show_ad_tracker_blocker_screen"),
    SHOW_APPS_PROTECTION_SCREEN("safeconnect.intent.show_apps_protection_screen"),
    SHOW_WIFI_LOGS_SCREEN("safeconnect.intent.show_wifi_logs_screen"),
    SHOW_UPGRADE_TO_PREMIUM("safeconnect.intent.show_upgrade_to_premium"),
    SHOW_FORCE_UPGRADE_SCREEN("safeconnect.intent.show_force_upgrade_screen"),
    SHOW_MY_ACCOUNT_SCREEN("safeconnect.intent.show_my_account_screen"),
    SHOW_ACTIVATION_WEB_SCREEN("safeconnect.intent.show_activation_web_screen"),
    SHOW_DELETE_ACCOUNT_SCREEN("safeconnect.intent.show_delete_account"),
    //Sticky bar
    STICKY_NOTIFICATION_SHOW("safeconnect.intent.sticky_notification_show"),
    STICKY_NOTIFICATION_HIDE("safeconnect.intent.sticky_notification_hide"),
    STICKY_NOTIFICATION_START_VPN("safeconnect.intent.sticky_notification_start_vpn"),
    STICKY_NOTIFICATION_STOP_VPN("safeconnect.intent.sticky_notification_stop_vpn"),
    STICKY_NOTIFICATION_UPDATE_TEXT("safeconnect.intent.sticky_notification_update_text"),
    STICKY_NOTIFICATION_START_ACTIVITY("safeconnect.intent.sticky_notification_start_activity"),
    LOCAL_BROADCAST_NETWORK_CONNECTIVITY_CHANGE("safeconnect.intent.network_connectivity_change"),
    LOCAL_BROADCAST_TRUSTED_NETWORK_ADD_REMOVE("safeconnect.intent.trusted_network_add_remove"),
    LOCAL_BROADCAST_TRUSTED_NETWORK_RENAME("safeconnect.intent.trusted_network_rename"),
    //Receivers
    USER_VPN_OFF_NOTIFICATION("safeconnect.vpn_off.receiver"),
    USER_NOT_PROTECTED_NOTIFICATION("safeconnect.not_protected.receiver"),
    USER_UPGRADE_NOTIFICATION("safeconnect.upgrade.receiver"),
    NOTIFICATION_ACTION_RECEIVER("safeconnect.notification_action.receiver"),
    CSP_POLICY_RECEIVER("safeconnect.csp_policy.receiver"),
    /**
     * System actions reuse the platform constants, so these literals match broadcasts that Android
     * itself sends.
     */
    CONNECTIVITY_CHANGE(ConnectivityManager.CONNECTIVITY_ACTION),
    PACKAGE_ADDED(Intent.ACTION_PACKAGE_ADDED),
    PACKAGE_REMOVED(Intent.ACTION_PACKAGE_REMOVED),
    /**
     * These actions have no platform constant, so the strings are spelled out.
     */
    QUICKBOOT_POWER_OFF("android.intent.action.QUICKBOOT_POWEROFF"),
    SHUTDOWN_POWER_OFF(Intent.ACTION_SHUTDOWN),
    QUiCK_BOOT_COMPLETED("android.intent.action.QUICKBOOT_POWERON"),
    HTC_QUiCK_BOOT_COMPLETED("com.htc.intent.action.QUICKBOOT_POWERON"),
    BOOT_COMPLETED(Intent.ACTION_BOOT_COMPLETED),
    APP_UPDATED(Intent.ACTION_MY_PACKAGE_REPLACED),
    TS_LOGGING_CLICK_TIMER_OVER("safeconnect.ts.logging.clicks.time_over"),
    TS_LOGGING_START("safeconnect.ts.logging.start"),
    TS_LOGGING_STOP("safeconnect.ts.logging.stop"),
    TS_LOGGING_TIME_OVER("safeconnect.ts.logging.time_over"),
    SHOW_LOCATION_PERMISSION_INFO("safeconnect.intent.location_info_activity");


    // save a instance of all MSC intents by matching instances' string against
    // enum's string values
    public static Hashtable<String, MSCIntents> intentsByName = new Hashtable<>(
            20);

    // states
    private final String intentString;

    // index all the enum values by their intent string
    static {
        // This runs after all literals exist, and the keys are toString() values, i.e. the action
        // strings. If two literals shared a string, only the later one would stay in the table.
        // The initial capacity of 20 is below the literal count, so the table grows as it fills.
        for (final MSCIntents se : MSCIntents.values()) {
            // copy the values of MSCIntents into hashtable for quick access.
            intentsByName.put(se.toString(), se);
        }
    }

    /**
     * intentString is both the action used by toIntent and the lookup key in intentsByName.
     */
    private MSCIntents(final String intentString) {
        // assign state
        this.intentString = intentString;
    }

    /**
     * fetch all the MSCIntents enum literals.
     *
     * @return an array of MSCIntents enum literals.
     */
    public static MSCIntents[] getAll() {
        // Lists every literal in declaration order. A new literal must also be added here to be
        // returned.
        return new MSCIntents[]{SHOW_EULA_SCREEN,
                SHOW_QUICK_TOUR_SCREEN, SHOW_LANDING_SCREEN,
                SHOW_COACHMARK_TEMP_SCREEN, SHOW_WEB_VIEW_SCREEN, SHOW_SETTINGS_SCREEN,SHOW_AD_TRACKER_SCREEN,SHOW_APPS_PROTECTION_SCREEN,SHOW_WIFI_LOGS_SCREEN,
                SHOW_UPGRADE_TO_PREMIUM,SHOW_FORCE_UPGRADE_SCREEN,SHOW_MY_ACCOUNT_SCREEN,SHOW_ACTIVATION_WEB_SCREEN,SHOW_DELETE_ACCOUNT_SCREEN,STICKY_NOTIFICATION_SHOW,STICKY_NOTIFICATION_HIDE,STICKY_NOTIFICATION_START_VPN,
                STICKY_NOTIFICATION_STOP_VPN,STICKY_NOTIFICATION_UPDATE_TEXT,STICKY_NOTIFICATION_START_ACTIVITY,LOCAL_BROADCAST_NETWORK_CONNECTIVITY_CHANGE,LOCAL_BROADCAST_TRUSTED_NETWORK_ADD_REMOVE,
                LOCAL_BROADCAST_TRUSTED_NETWORK_RENAME,USER_VPN_OFF_NOTIFICATION,USER_NOT_PROTECTED_NOTIFICATION,USER_UPGRADE_NOTIFICATION, NOTIFICATION_ACTION_RECEIVER,CSP_POLICY_RECEIVER,
                CONNECTIVITY_CHANGE,PACKAGE_ADDED,PACKAGE_REMOVED,QUICKBOOT_POWER_OFF,SHUTDOWN_POWER_OFF,QUiCK_BOOT_COMPLETED,HTC_QUiCK_BOOT_COMPLETED,BOOT_COMPLETED,APP_UPDATED,TS_LOGGING_CLICK_TIMER_OVER,
                TS_LOGGING_START,TS_LOGGING_STOP,TS_LOGGING_TIME_OVER, SHOW_LOCATION_PERMISSION_INFO};
    }

    /**
     * returns a MSCIntents instance given its string value.
     *
     * @param intentString the string value for which MSCIntents is to be returned.
     * @return the MSCIntents instance whose string value matches with the
     * passed in argument.
     */
    public static MSCIntents fromIntentString(final String intentString) {
        // Returns null for an unknown action string. A null argument throws NullPointerException
        // because Hashtable rejects null keys.
        return MSCIntents.intentsByName.get(intentString);

    }

    /**
     * converts from intent string 2 Intent.
     *
     * @param ctx the context
     * @return android intent instance for this intent
     */
    public Intent toIntent(final Context ctx) {
        // restrict the intent to this app's package
        return new Intent(this.intentString).setPackage(ctx.getPackageName());
    }

    /**
     * Overridden so toString yields the action string; the static index and any string
     * concatenation depend on this.
     */
    @Override
    public String toString() {
        return intentString;
    }
}
