/*
 * Holds the app's policy, account, subscription, VPN and logging state as getter and setter pairs
 * over the "pref_msc_policies" preference file. Each pair is bound to one key constant and to a
 * default that the getter returns when the key is absent or cannot be decrypted. Scalar values
 * travel through the inherited putString and getString, so they are encrypted whenever the base
 * class holds a key. The three set-valued entries go through putStringSet and getStringSet
 * instead. getInstance stores the first context it gets in the static appContext before building
 * the single instance, and the no-argument constructor hands that context to the base class.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Stores individual variables of the application</p>
 */
public class PolicyPreferenceStore extends EncryptedPreferenceStore {

    /**
     * Constant string used for provision url retrieval from sharedpreference
     */
    private final static String KEY_SETTING_URL_HELP = "HelpURL";
    /**
     * The key strings are the names stored in the file. Changing one leaves values saved under the
     * old name unread, so the matching getter falls back to its default.
     */
    private final static String KEY_SETTING_URL_FEEDBACK = "FeedbackURL";
    private final static String KEY_SETTING_USER_PROVISIONING_ID = "user_provisioning_id";
    private final static String USER_EMAIL = "user_email";
    private final static String USER_LOGGED_IN = "user_logged_in";
    private final static String USER_PROVISIONING_ID_FROM_GOOGLE = "user_provisioning_id_from_google";
    private final static String MSC_PROD_API_SALT = "msc_prod_api_salt";
    private final static String MSC_PROD_API_SECRET = "msc_prod_api_secret";
    private final static String MSC_REG_API_SALT = "msc_reg_api_salt";
    private final static String MSC_REG_API_SECRET = "msc_reg_api_secret";
    private final static String MSC_ACTIVATION_CODE = "msc_activation_code";
    private final static String CSP_APP_ID = "csp_app_id";
    private final static String CSP_CLIENT_ID = "csp_client_id";
    private final static String DEVICE_DISPLAY_NAME = "device_display_name";
    private final static String DEVICE_ID_TO_MODIFY = "device_id_to_modify";
    private final static String COUNTRY_LIST = "country_list";
    private final static String AD_TRACKER_ENABLED = "ad_tracker_enabled";
    private final static String MAX_DEVICES_SUPPORTED = "max_devices_supported";
    private final static String SHOW_VPN_COUNTRIES = "show_vpn_countries";
    private final static String RENEW_URL = "renew_url";
    private final static String TRUSTED_NETWORKS=  "trusted_networks";
    private final static String CURRENT_VPN_LOCATION = "current_vpn_location";
    private final static String CURRENT_USER_SELECTED_LOCATION = "current_user_selected_location";
    private final static String AD_TRACKERS_BLOCKED_COUNT = "AD_TRACKERS_BLOCKED_COUNT";
    private final static String AD_TRACKERS_BLOCKED_URL_DATA = "AD_TRACKERS_BLOCKED_URL_DATA";
    private final static String APP_NEWER_VERSION = "app_newer_version";
    private final static String VPN_LAST_STATE = "vpn_last_state";
    private final static String VPN_BYPASS_APPS = "vpn_bypass_apps";
    private final static String VPN_MANUAL_STATE = "vpn_manual_state";
    private final static String VPN_MANUALLY_DISCONNECTED = "vpn_manual_disconnected";
    private final static String VPN_COACHMARK_SHOWN = "is_vpn_coachmark_shown";
    private final static String LAST_NOTIFICATION_ID = "last_notification_id";
    private final static String ALLOW_VPN_OVER_LTA = "allow_vpn_over_lta";
    private final static String SUBSCRIPTION_PRICE ="subscription_price";
    private final static String SUBSCRIPTION_TYPE="subscription_type";
    private final static String SHOW_NOTIFICATION="show_notifications";
    private final static String SHOW_NOTIFICATION_DATA_OVER="data_over_notification_shown";
    private final static String SHOW_NOTIFICATION_200MB="is_200mb_message_shown";
    private final static String SHOW_NOTIFICATION_50MB="data_almost_over_notification_shown";
    private final static String EULA_VERSION = "eula_version";
    private final static String SHOW_EULA_URL = "show_eula_url";
    private final static String SHOW_PRIVACY_POLICY = "show_privacy_policy_url";
    private final static String MSC_AFF_ID = "msc_aff_id";
    /**
     * Unlike the private static keys, this constant and the other public instance constants below
     * can be read by any caller holding the instance.
     */
    public final String PREVIOUS_AFF_ID = "key_previous_affid";
    private final static String MSC_PKG_ID = "msc_pkg_id";
    private final static String SUBSCRIPTION_PERIOD = "subscription_period";
    private final static String SUBSCRIPTION_CURRENCY_CODE = "subscription_currency_code";
    private final static String PREMIUM_COUNTRY = "key_setting_premium_country";
    private final static String KEY_DEVICE_REBOOTED = "key_device_rebooted";
    private final static String PURCHASE_PLANS_JSON = "purchase_plans_json";
    /**
     * Used with an int rather than a boolean. See getVpnManuallyStopped for the unset value.
     */
    public final String KEY_VPN_MANUALLY_STOPPED = "key_vpn_manually_stopped";
    public final String KEY_VPN_CONNECTION_IN_PROGRESS = "key_vpn_connection_in_progress";
    public final String KEY_VPN_CONNECTION_TO_RETRY = "key_vpn_connection_to_retry";
    private final static String FLEX="is_flex";
    private final static String IS_A_PAID_USER = "is_a_paid_user";
    private final static String IS_DEVICE_ADDED = "is_device_added";
    private final static String IS_CAPTIVE_PORTAL = "is_captive_portal";
    private final static String FORCE_UPGRADE_ENABLED = "force_upgrade_enabled";
    private final static String PROTECTION_PREFERENCE="protection_preference";
    private final static String KEY_IS_VPN_MANUALLY_CONNECTED="key_is_vpn_manually_connected";
    private final static String GOOGLE_TRIAL = "is_google_trial";
    private final static String GOOGLE_PLAY_PURCHASE_DATA = "google_play_purchase_data";
    private final static String GOOGLE_PLAY_PURCHASE_DONE = "is_google_play_purchase_done";
    private final static String OPTIONAL_UPGRADE_INVITE = "optional_upgrade_invite";
    public final String KEY_LOCATION_PERMISSION_ASKED_COUNT = "key_location_permission_asked_count";
    public final String KEY_SETTING_PREFERENCE_MANUALLY_CHANGED = "key_setting_preference_manually_changed";
    /**
     * The stored name reads dont_show, and isDontShowVpnDisconnectPopup and
     * setDontShowVpnDisconnectPopup use it with that meaning.
     */
    private final static String SHOW_VPN_DISCONNECT_POPUP="dont_show_vpn_disconnect_popup";
    private final static String USER_PREVIOUS_PROVISIONING_ID = "user_previous_provisioning_id";
    private final static String SUBSCRIPTION_LAST_REMAINING_DATA="last_remaining_data";
    private final static String DELETE_ACCOUNT_API_KEY = "delete_account_api_key";
    private final static String DELETE_ACCOUNT_URL = "delete_account_url";
    private final static String VPN_PERMISSION_ACCEPTED="is_vpn_permission_accepted";
    private final static String FIREBASE_AUTH_COMPLETED = "msc_firebase_auth_completed";
    private final static String WHATS_NEW_PAGE_ACCEPTED = "msc_whats_new_page_accepted";
    private final static String TS_STOP_LOGGING_TIME = "ts_stop_logging_time";
    private final static String TS_LOGGING_ENABLED = "is_ts_logging_enabled";
    private final static String TS_LOG_ZIP_FILE_NAME = "ts_log_zip_file_name";
    private final static String TS_LOGGING_DURATION = "ts_logging_duration";
    private final static String TS_LOGGING_CLICKS_TIMESPAN = "ts_logging_clicks_timespan";
    private final static String TS_LOGGING_ENABLE_CLICKS = "ts_logging_enable_clicks";
    private final static String IS_FIRST_TIME_START = "is_first_time_start";
    private final static String MSC_PRODUCT_FLAVOR_QA_VALUE = "msc_product_flavor_qa";
    private final static String WIFI_SEC_LOGS_LAST_ITEM_ID = "wifi_sec_logs_last_item_id";
    private final static String VPN_DATA_PROTECTED = "vpn_data_protected";
    private final static String IS_QUICK_TOUR_OVER = "is_quick_tour_over";
    private final static String IS_FIRST_TIME_LANDING = "is_first_time_landing";
    private final static String IS_STICKY_NOTIFICATION_ON = "is_sticky_notification_on";
    private final static String MSC_FLOW_TYPE = "msc_flow_type";
    private final static String IS_FIRST_TIME_VPN = "is_first_time_vpn";
    private final static String PRIVACY_POLICY_VERSION = "privacy_policy_version";
    private final static String AD_TRACKER_BASE_URL = "ad_tracker_base_url";
    private final static String APP_STORE_URL = "app_store_url";
    private final static String REGISTRATION_BASE_URL = "registration_base_url";
    private final static String PRODUCT_BACKEND_BASE_URL = "product_backend_base_url";
    private final static String RULES_UPDATED = "rules_updated";
    private final static String REMINDER_NOTIFY_USER_TIME = "reminder_notify_user_time";
    private final static String VPN_BYPASS_APPS_LIST_PREPARED = "vpn_bypass_apps_list_prepared";
    private final static String AF_CLIENT_GAID = "af_client_gaid";

    /**
     * Set only by the first getInstance call and read by the constructor. Later calls that pass
     * another context leave it unchanged.
     */
    public static Context appContext;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed store
     * to other threads.
     */
    public static volatile PolicyPreferenceStore instance;

    /**
     * Reads the static appContext, so calling this directly before any getInstance call passes a
     * null context to the base class, which then derives its key from it.
     */
    public PolicyPreferenceStore() {
        super("pref_msc_policies", appContext);
    }

    /**
     * To use the singleton pattern, the client should call getInstance() to
     * fetch the singleton reference and supply a context. Only the first
     * context supplied is kept.
     *
     * @param context to get shared preferences
     * @return the singleton instance
     */
    public static PolicyPreferenceStore getInstance(Context context) {
        // Set before the instance check, so the constructor below has a context to read.
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null){
            synchronized (PolicyPreferenceStore.class) {
                // Checked again inside the lock, so two threads that both pass the outer check
                // still create only one store.
                if (instance == null){
                    instance = new PolicyPreferenceStore();
                }
            }
        }
        return instance;
    }

    public void setHelpUrl(String value) {
        putString(KEY_SETTING_URL_HELP, value);
    }

    public String getHelpUrl() {
        // The empty-string default is also what comes back after a decryption failure, so an empty
        // result does not tell an unset URL from an unreadable one.
        return getString(KEY_SETTING_URL_HELP, "");
    }

    public void setFeedbackUrl(String value) {
        putString(KEY_SETTING_URL_FEEDBACK, value);
    }

    public String getFeedbackUrl() {
        return getString(KEY_SETTING_URL_FEEDBACK, "");
    }

    public boolean isZenbeDexOver()
    {
        // Reads the IS_QUICK_TOUR_OVER key. It returns false until true has been stored through
        // setZenbeDexOver.
        return getBoolean(IS_QUICK_TOUR_OVER,false);
    }
    public void setZenbeDexOver(boolean value) {
        putBoolean(IS_QUICK_TOUR_OVER,value);
    }

    public void setUserEmail(String value) {
        putString(USER_EMAIL, value);
    }

    public String getUserEmail() {
        return getString(USER_EMAIL, "");
    }

    public boolean isUserLoggedIn() {
        // Stored as the text "true" or "false". It reads false when unset or unreadable.
        return getBoolean(USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn(boolean value) {
        putBoolean(USER_LOGGED_IN, value);
    }

    public void setUserProvisioningId(String value) {
        putString(KEY_SETTING_USER_PROVISIONING_ID, value);
    }

    public String getUserProvisioningId() {
        // Returns the empty string when unset. setUserPreviousProvisioningId keeps a separate
        // value under its own key.
        return getString(KEY_SETTING_USER_PROVISIONING_ID, "");
    }

    public void setUserProvisioningIdFromGoogle(String value) {
        putString(USER_PROVISIONING_ID_FROM_GOOGLE, value);
    }

    public String getUserProvisioningIdFromGoogle() {
        return getString(USER_PROVISIONING_ID_FROM_GOOGLE, "");
    }

    public void setMscProdApiSalt(String value) {
        // Salt and secret strings go through the same putString path as any other string, so they
        // are encrypted exactly when the base class holds a key.
        putString(MSC_PROD_API_SALT, value);
    }

    public String getMscProdApiSalt() {
        return getString(MSC_PROD_API_SALT, "");
    }

    public void setMscProdApiSecret(String value) {
        putString(MSC_PROD_API_SECRET, value);
    }

    public String getMscProdApiSecret() {
        return getString(MSC_PROD_API_SECRET, "");
    }

    public void setMscRegApiSalt(String value) {
        putString(MSC_REG_API_SALT, value);
    }

    public String getMscRegApiSalt() {
        return getString(MSC_REG_API_SALT, "");
    }

    public void setMscRegApiSecret(String value) {
        putString(MSC_REG_API_SECRET, value);
    }

    public String getMscRegApiSecret() {
        return getString(MSC_REG_API_SECRET, "");
    }

    public void setMscActivationCode(String value) {
        // Stored and read as text. An empty stored string comes back as empty, because getString
        // skips decryption for empty values.
        putString(MSC_ACTIVATION_CODE, value);
    }

    public String getMscActivationCode() {
        return getString(MSC_ACTIVATION_CODE, "");
    }

    public void setCspAppId(String value) {
        putString(CSP_APP_ID, value);
    }

    public String getCspAppId() {
        return getString(CSP_APP_ID, "");
    }

    public void setCspClientId(String value) {
        putString(CSP_CLIENT_ID, value);
    }

    public String getCspClientId() {
        return getString(CSP_CLIENT_ID, "");
    }

    public void setDeviceDisplayName(String value) {
        putString(DEVICE_DISPLAY_NAME, value);
    }

    public String getDeviceDisplayName() {
        // Falls back to Build.MODEL when no name was stored or the stored one cannot be decrypted.
        // An empty string is returned only if one was saved.
        return getString(DEVICE_DISPLAY_NAME, Build.MODEL);
    }

    public void setDeviceIdToModify(String value) {
        putString(DEVICE_ID_TO_MODIFY, value);
    }

    public String getDeviceIdToModify() {
        return getString(DEVICE_ID_TO_MODIFY, "");
    }

    public void setCountryList(String value) {
        // The list is kept as one string, encrypted as a whole. Any structure inside it is up to
        // the caller.
        putString(COUNTRY_LIST, value);
    }

    public String getCountryList() {
        return getString(COUNTRY_LIST, "");
    }

    public void setFenriVexEnabled(boolean value) {
        // Writes the AD_TRACKER_ENABLED key. isFenriVexEnabled reads it back, defaulting to false.
        putBoolean(AD_TRACKER_ENABLED, value);
    }

    public boolean isFenriVexEnabled() {
        return getBoolean(AD_TRACKER_ENABLED, false);
    }

    public void setMaxDevicesSupported(int value) {
        // putInt stores the decimal text. setMaxDevicesSupported(3) writes "3".
        putInt(MAX_DEVICES_SUPPORTED, value);
    }

    public int getMaxDevicesSupported() {
        // A missing key yields "5", which parses to 5. A stored "3" returns 3.
        return getInt(MAX_DEVICES_SUPPORTED, 5);
    }

    public void setShowVpnCountries(boolean value) {
        putBoolean(SHOW_VPN_COUNTRIES, value);
    }

    public void setRenewUrl(String value) {
        putString(RENEW_URL, value);
    }

    public String getRenewUrl() {
        return getString(RENEW_URL, "");
    }

    /**
     * Pass a new set rather than a modified copy of the set the getter returned, since Android
     * documents that sets returned by SharedPreferences must not be modified.
     */
    public void setTrustedNetworks(Set<String> value) {
        putStringSet(TRUSTED_NETWORKS, value);
    }

    public Set<String> getTrustedNetworks() {
        // A fresh empty HashSet is built on each call and returned when the key is absent. When
        // the key is present, the set held by SharedPreferences is returned instead.
        return getStringSet(TRUSTED_NETWORKS, new HashSet<String>());
    }

    public void setCurrentVpnLocation(String value) {
        putString(CURRENT_VPN_LOCATION, value);
    }

    public String getCurrentVpnLocation() {
        return getString(CURRENT_VPN_LOCATION, "");
    }

    public void setCurrentUserSelectedLocation(String value) {
        putString(CURRENT_USER_SELECTED_LOCATION, value);
    }

    public String getCurrentUserSelectedLocation() {
        return getString(CURRENT_USER_SELECTED_LOCATION, "");
    }

    public void setAdTrackersBlockedCount(int value) {
        putInt(AD_TRACKERS_BLOCKED_COUNT, value);
    }

    public int getAdTrackersBlockedCount() {
        // Reads 0 until a count is stored. The count is kept as decimal text, so 42 is stored as
        // "42".
        return getInt(AD_TRACKERS_BLOCKED_COUNT, 0);
    }

    public void setAdTrackersBlockedUrlData(Set<String> value) {
        putStringSet(AD_TRACKERS_BLOCKED_URL_DATA, value);
    }

    public Set<String> getAdTrackersBlockedUrlData() {
        // Same pattern as getTrustedNetworks: a new empty set when absent, otherwise the set
        // SharedPreferences holds.
        return getStringSet(AD_TRACKERS_BLOCKED_URL_DATA, new HashSet<String>());
    }

    public void setAppNewerVersion(String value) {
        putString(APP_NEWER_VERSION, value);
    }

    public String getAppNewerVersion() {
        return getString(APP_NEWER_VERSION, "");
    }

    public void setVpnLastState(boolean value) {
        putBoolean(VPN_LAST_STATE, value);
    }

    public boolean isVpnLastState() {
        return getBoolean(VPN_LAST_STATE, false);
    }

    public void setVpnBypassApps(Set<String> value) {
        // Written without the string encryption path, like the other set-valued keys in this
        // class.
        putStringSet(VPN_BYPASS_APPS, value);
    }

    public Set<String> getVpnBypassApps() {
        // Returns a new empty set when nothing was stored.
        return getStringSet(VPN_BYPASS_APPS, new HashSet<String>());
    }

    public void setVpnManualState(boolean value) {
        putBoolean(VPN_MANUAL_STATE, value);
    }

    public boolean isVpnManualState() {
        return getBoolean(VPN_MANUAL_STATE, false);
    }

    public void setVpnManualDisconnected(boolean value) {
        putBoolean(VPN_MANUALLY_DISCONNECTED, value);
    }

    public boolean isVpnManualDisconnected() {
        return getBoolean(VPN_MANUALLY_DISCONNECTED, false);
    }

    public void setVpnCoachmarkShown(boolean value) {
        putBoolean(VPN_COACHMARK_SHOWN, value);
    }

    public boolean isVpnCoachmarkShown() {
        return getBoolean(VPN_COACHMARK_SHOWN, false);
    }

    public void setLastNotificationId(int value) {
        putInt(LAST_NOTIFICATION_ID, value);
    }

    public int getLastNotificationId() {
        // Returns -1 until an id has been stored. Any stored int, including 0, comes back as
        // saved.
        return getInt(LAST_NOTIFICATION_ID, -1);
    }

    public void setAllowVpnOverLta(boolean value) {
        putBoolean(ALLOW_VPN_OVER_LTA, value);
    }

    public boolean isAllowVpnOverLta() {
        // Defaults to true, so an absent key reads as allowed. Only stored text other than "true",
        // such as "false", makes it false.
        return getBoolean(ALLOW_VPN_OVER_LTA, true);
    }

    public void setSubscriptionPrice(String value) {
        putString(SUBSCRIPTION_PRICE, value);
    }

    public String getSubscriptionPrice() {
        return getString(SUBSCRIPTION_PRICE, "");
    }

    public void setSubscriptionType(String value) {
        putString(SUBSCRIPTION_TYPE, value);
    }

    public String getSubscriptionType() {
        // Returns "Free" when no type was stored or the stored value cannot be decrypted.
        return getString(SUBSCRIPTION_TYPE, "Free");
    }

    public void setShowNotifications(boolean value) {
        putBoolean(SHOW_NOTIFICATION, value);
    }

    public boolean isShowNotifications() {
        return getBoolean(SHOW_NOTIFICATION, false);
    }

    public void setDataOverNotificationShown(boolean value) {
        putBoolean(SHOW_NOTIFICATION_DATA_OVER, value);
    }

    public boolean isDataOverNotificationShown() {
        return getBoolean(SHOW_NOTIFICATION_DATA_OVER, false);
    }

    public void set200mbMessageShown(boolean value) {
        putBoolean(SHOW_NOTIFICATION_200MB, value);
    }

    public boolean is200mbMessageShown() {
        return getBoolean(SHOW_NOTIFICATION_200MB, false);
    }

    public void setDataAlmostOverNotificationShown(boolean value) {
        // Writes the SHOW_NOTIFICATION_50MB key, whose stored name is
        // data_almost_over_notification_shown.
        putBoolean(SHOW_NOTIFICATION_50MB, value);
    }

    public void setEulaVersion(String value) {
        putString(EULA_VERSION, value);
    }

    public String getEulaVersion() {
        // Returns "EULA_v3" until a version string has been saved.
        return getString(EULA_VERSION, "EULA_v3");
    }

    public void setShowEulaUrl(String value) {
        putString(SHOW_EULA_URL, value);
    }

    public String getShowEulaUrl() {
        return getString( SHOW_EULA_URL, "");
    }

    public void setPrivacyPolicyVersion(String value) {
        putString(PRIVACY_POLICY_VERSION, value);
    }

    public String getPrivacyPolicyVersion() {
        // Returns the literal "Default" until a version string has been saved.
        return getString(PRIVACY_POLICY_VERSION, "Default");
    }

    public void setShowPrivacyPolicyUrl(String value) {
        putString(SHOW_PRIVACY_POLICY, value);
    }

    public String getShowPrivacyPolicyUrl() {
        return getString( SHOW_PRIVACY_POLICY, "");
    }

    public void setMscAffId(int value) {
        // Stored as decimal text through putInt.
        putInt(MSC_AFF_ID, value);
    }

    public int getMscAffId() {
        // Returns 0 when unset or when the stored text fails to parse.
        return getInt(MSC_AFF_ID, 0);
    }

    public void setPreviousAffId(int value) {
        // Uses the public instance constant PREVIOUS_AFF_ID as its key, unlike the neighbouring
        // accessors.
        putInt(PREVIOUS_AFF_ID, value);
    }

    public int getPreviousAffId() {
        return getInt(PREVIOUS_AFF_ID, 0);
    }

    public void setMscPkgId(int value) {
        putInt(MSC_PKG_ID, value);
    }

    public int getMscPkgId() {
        // Returns 558 when no package id has been stored or the stored text cannot be parsed as an
        // int.
        return getInt(MSC_PKG_ID, 558);
    }

    public void setFenriVexBaseUrl(String value) {
        putString(AD_TRACKER_BASE_URL, value);
    }

    public String getFenriVexBaseUrl() {
        return getString(AD_TRACKER_BASE_URL, "");
    }

    public void setAppStoreUrl(String value) {
        putString(APP_STORE_URL, value);
    }

    public String getAppStoreUrl() {
        return getString(APP_STORE_URL, "");
    }

    public void setSubscriptionPeriod(int value) {
        putInt(SUBSCRIPTION_PERIOD, value);
    }

    public int getSubscriptionPeriod() {
        // Returns 30 when unset. setSubscriptionPeriod(365) stores "365", which reads back as 365.
        return getInt(SUBSCRIPTION_PERIOD, 30);
    }


    public void setSubscriptionCurrencyCode(String value) {
        putString(SUBSCRIPTION_CURRENCY_CODE, value);
    }

    public String getSubscriptionCurrencyCode() {
        return getString(SUBSCRIPTION_CURRENCY_CODE, "");
    }

    public void setPremiumCountry(String value) {
        putString(PREMIUM_COUNTRY, value);
    }

    public String getPremiumCountry() {
        return getString(PREMIUM_COUNTRY, "");
    }

    public void setDeviceRebooted(boolean value) {
        putBoolean(KEY_DEVICE_REBOOTED, value);
    }

    public boolean isDeviceRebooted() {
        return getBoolean(KEY_DEVICE_REBOOTED, false);
    }

    public void setPurchasePlansJson(String value) {
        putString(PURCHASE_PLANS_JSON, value);
    }

    public String getPurchasePlansJson() {
        // When unset, returns a JSON array text holding two objects, each with a PlanID and a
        // Duration of 365 and 30 respectively. A value stored through setPurchasePlansJson
        // replaces it entirely.
        return getString(PURCHASE_PLANS_JSON, "[{\"PlanID\":\"msc_yearly_4788\", \"Duration\":365}, {\"PlanID\": \"msc_monthly_0799\", \"Duration\":30}]");
    }

    public void setVpnManuallyStopped(int value) {
        putInt(KEY_VPN_MANUALLY_STOPPED, value);
    }

    public int getVpnManuallyStopped() {
        // Returns -1 when unset. Any stored int round-trips, because it is kept as decimal text.
        return getInt(KEY_VPN_MANUALLY_STOPPED, -1);
    }

    public void setVpnConnectionInProgress(boolean value) {
        putBoolean(KEY_VPN_CONNECTION_IN_PROGRESS, value);
    }

    public boolean isVpnConnectionInProgress() {
        return getBoolean(KEY_VPN_CONNECTION_IN_PROGRESS, false);
    }

    public void setVpnConnectionToRetry(boolean value) {
        putBoolean(KEY_VPN_CONNECTION_TO_RETRY, value);
    }

    public boolean isVpnConnectionToRetry() {
        return getBoolean(KEY_VPN_CONNECTION_TO_RETRY, false);
    }

    public void setPaidUser(boolean value) {
        // Booleans become the text "true" or "false" before encryption, so isPaidUser compares
        // that text after decrypting it.
        putBoolean(IS_A_PAID_USER, value);
    }

    public boolean isPaidUser() {
        return getBoolean(IS_A_PAID_USER, false);
    }

    public void setFlex(boolean value) {
        putBoolean(FLEX, value);
    }

    public boolean isFlex(){
        return getBoolean(FLEX, false);
    }


    public void setDeviceAdded(boolean value) {
        putBoolean(IS_DEVICE_ADDED, value);
    }

    public boolean isDeviceAdded() {
        return getBoolean(IS_DEVICE_ADDED, false);
    }

    public void setCaptivePortal(boolean isCaptivePortal) {
        putBoolean(IS_CAPTIVE_PORTAL, isCaptivePortal);
    }

    public boolean isCaptivePortal() {
        return getBoolean(IS_CAPTIVE_PORTAL, false);
    }

    public boolean isForceUpgradeEnabled() {
        return getBoolean(FORCE_UPGRADE_ENABLED, false);
    }

    public void setForceUpgradeEnabled(boolean value) {
        putBoolean(FORCE_UPGRADE_ENABLED, value);
    }

    public void setProtectionPreference(int value) {
        putInt(PROTECTION_PREFERENCE, value);
    }

    public int getProtectionPreference() {
        // Returns -1 when no preference has been stored.
        return getInt(PROTECTION_PREFERENCE, -1);
    }

    public void setVpnManuallyConnected(boolean value) {
        putBoolean(KEY_IS_VPN_MANUALLY_CONNECTED, value);
    }

    public boolean isVpnManuallyConnected() {
        return getBoolean(KEY_IS_VPN_MANUALLY_CONNECTED, false);
    }

    public void setGoogleTrial(boolean value) {
        putBoolean(GOOGLE_TRIAL,value);
    }

    public void setGooglePlayPurchaseData(String purchaseData) {
        // Kept as one encrypted string under its key. isGooglePlayPurchaseDone is a separate
        // boolean key and is not derived from it.
        putString(GOOGLE_PLAY_PURCHASE_DATA,purchaseData);
    }

    public String getGooglePlayPurchaseData() {
        return getString(GOOGLE_PLAY_PURCHASE_DATA,"");
    }

    public void setGooglePlayPurchaseDone(boolean value){
        putBoolean(GOOGLE_PLAY_PURCHASE_DONE, value);
    }

    public boolean isGooglePlayPurchaseDone(){
        return getBoolean(GOOGLE_PLAY_PURCHASE_DONE,false);
    }

    public void setOptionalUpgradeInvite(int value) {
        putInt(OPTIONAL_UPGRADE_INVITE, value);
    }

    public int getOptionalUpgradeInvite() {
        // Returns -1 until a value has been stored.
        return getInt(OPTIONAL_UPGRADE_INVITE, -1);
    }

    public void setLocationPermissionAskedCount(int count) {
        putInt(KEY_LOCATION_PERMISSION_ASKED_COUNT, count);
    }

    public int getLocationPermissionAskedCount() {
        // Returns 0 until a count is stored. Incrementing needs a read of this value followed by
        // setLocationPermissionAskedCount.
        return getInt(KEY_LOCATION_PERMISSION_ASKED_COUNT, 0);
    }

    public void setSettingPreferenceManuallyChanged(boolean value) {
        putBoolean(KEY_SETTING_PREFERENCE_MANUALLY_CHANGED, value);
    }

    public boolean isSettingPreferenceManuallyChanged() {
        return getBoolean(KEY_SETTING_PREFERENCE_MANUALLY_CHANGED, false);
    }

    public boolean isDontShowVpnDisconnectPopup() {
        // Returns true until false has been stored explicitly through
        // setDontShowVpnDisconnectPopup.
        return getBoolean(SHOW_VPN_DISCONNECT_POPUP, true);
    }

    public void setDontShowVpnDisconnectPopup(boolean dontShow) {
        putBoolean(SHOW_VPN_DISCONNECT_POPUP, dontShow);
    }

    public String getUserPreviousProvisioningId() {
        return getString(USER_PREVIOUS_PROVISIONING_ID, "");
    }

    public void setUserPreviousProvisioningId(String value) {
        putString(USER_PREVIOUS_PROVISIONING_ID, value);
    }

    public void setVpnDataProtected(double value) {
        // putDouble stores String.valueOf(value), so 12.5 becomes "12.5" and 0 becomes "0.0".
        putDouble(VPN_DATA_PROTECTED, value);
    }

    public double getVpnDataProtected() {
        // The int 0 widens to the double default 0.0. An unset key is read back through the text
        // "0.0".
        return getDouble(VPN_DATA_PROTECTED, 0);
    }

    public void setLastRemainingData(double value) {
        putDouble(SUBSCRIPTION_LAST_REMAINING_DATA, value);
    }
    public double getLastRemainingData() {
        // Returns 250.0 when unset. After setLastRemainingData(12.5), the stored "12.5" parses to
        // 12.5.
        return getDouble(SUBSCRIPTION_LAST_REMAINING_DATA, 250.0);
    }

    public void setDeleteAccountApiKey(String deleteAccountApiKey) {
        // The key string is written through putString like any other string, so it is encrypted
        // when the base class holds a key.
        putString(DELETE_ACCOUNT_API_KEY , deleteAccountApiKey);
    }
    public String getDeleteAccountApiKey() {
        return getString(DELETE_ACCOUNT_API_KEY, "");
    }

    public void setDeleteAccountUrl(String deleteAccountUrl) {
        putString(DELETE_ACCOUNT_URL, deleteAccountUrl);
    }
    public String getDeleteAccountUrl() {
        return getString(DELETE_ACCOUNT_URL, "");
    }

    public void setVpnPermissionAccepted(boolean value) {
        putBoolean(VPN_PERMISSION_ACCEPTED, value);
    }

    public boolean isVpnPermissionAccepted() {
        // Defaults to true, so the getter reads true until false has been stored.
        return getBoolean(VPN_PERMISSION_ACCEPTED, true);
    }

    public void setFirebaseAuthCompleted(boolean  value) {
        putBoolean(FIREBASE_AUTH_COMPLETED,value );
    }

    public boolean isFirebaseAuthCompleted() {
        return getBoolean(FIREBASE_AUTH_COMPLETED, false);
    }

    public void setWhatsNewPageAccepted(boolean accepted) {
        putBoolean(WHATS_NEW_PAGE_ACCEPTED, accepted);
    }

    public boolean isWhatsNewPageAccepted() {
        return getBoolean(WHATS_NEW_PAGE_ACCEPTED, false);
    }

    public void setTsLoggingEnabled(boolean tsLoggingEnabled) {
        putBoolean(TS_LOGGING_ENABLED, tsLoggingEnabled);
    }

    public boolean isTsLoggingEnabled() {
        // Returns true until setTsLoggingEnabled(false) stores "false".
        return getBoolean(TS_LOGGING_ENABLED, true);
    }

    public void setTsLogZipFileName(String tsLogZipFileName) {
        putString(TS_LOG_ZIP_FILE_NAME, tsLogZipFileName);
    }

    public String getTsLogZipFileName() {
        return getString(TS_LOG_ZIP_FILE_NAME, "");
    }

    public void setTsStopLoggingTime(long stopLoggingTime) {
        // putLong keeps the long as decimal text, so any long value round-trips through getLong.
        putLong(TS_STOP_LOGGING_TIME, stopLoggingTime);
    }

    public long getTsStopLoggingTime() {
        // Returns 0 when unset or when the stored text is not a valid long.
        return getLong(TS_STOP_LOGGING_TIME, 0);
    }

    public void setTsLoggingDuration(long tsLoggingDuration) {
        putLong(TS_LOGGING_DURATION, tsLoggingDuration);
    }

    public long getTsLoggingDuration() {
        // Returns 60 when unset.
        return getLong(TS_LOGGING_DURATION, 60);
    }

    public void setTsLoggingClicksTimespan(long tsLoggingClicksTimespan) {
        putLong(TS_LOGGING_CLICKS_TIMESPAN, tsLoggingClicksTimespan);
    }

    public long getTsLoggingClicksTimespan() {
        // Returns 5 when unset.
        return getLong(TS_LOGGING_CLICKS_TIMESPAN, 5);
    }

    public void setTsLoggingEnableClicks(int tsLoggingEnableClicks) {
        putInt(TS_LOGGING_ENABLE_CLICKS, tsLoggingEnableClicks);
    }

    public int getTsLoggingEnableClicks() {
        // Returns 3 when unset.
        return getInt(TS_LOGGING_ENABLE_CLICKS, 3);
    }

    public void setFirstTimeStart(boolean firstTimeStart) {
        putBoolean(IS_FIRST_TIME_START, firstTimeStart);
    }

    public boolean isFirstTimeStart() {
        // An absent key reads as true, so every read before setFirstTimeStart(false) returns true.
        return getBoolean(IS_FIRST_TIME_START, true);
    }

    public boolean isMscProductFlavorQa() {
        // Reads false when the key is absent.
        return getBoolean(MSC_PRODUCT_FLAVOR_QA_VALUE, false);
    }

    public void setWifiSecLogsLastItemId(long lastItemId) {
        putLong(WIFI_SEC_LOGS_LAST_ITEM_ID, lastItemId);
    }

    public long getWifiSecLogsLastItemId() {
        // Returns -1 until an item id has been stored.
        return getLong(WIFI_SEC_LOGS_LAST_ITEM_ID, -1L);
    }

    public void setFirstTimeLanding(boolean firstTimeLanding) {
        putBoolean(IS_FIRST_TIME_LANDING, firstTimeLanding);
    }

    public boolean isFirstTimeLanding() {
        // An absent key reads as true until setFirstTimeLanding(false) is called.
        return getBoolean(IS_FIRST_TIME_LANDING, true);
    }

    public void setStickyNotificationOn(boolean isStickyNotificationOn) {
        putBoolean(IS_STICKY_NOTIFICATION_ON, isStickyNotificationOn);
    }

    public boolean isStickyNotificationOn() {
        // Returns true when unset. Only stored text other than "true" turns it off.
        return getBoolean(IS_STICKY_NOTIFICATION_ON, true);
    }

    public void setMscFlowType(int mscFlowType) {
        putInt(MSC_FLOW_TYPE, mscFlowType);
    }

    public int getMscFlowType() {
        // Returns 0 when unset or unparsable.
        return getInt(MSC_FLOW_TYPE, 0);
    }

    public String getAfClientGaid() {
        // Returns the empty string when the key is absent.
        return getString(AF_CLIENT_GAID, "");
    }

    public void setFirstTimeVpn(boolean isFirstTimeVpn) {
        putBoolean(IS_FIRST_TIME_VPN, isFirstTimeVpn);
    }

    public boolean isFirstTimeVpn() {
        // Returns true until false has been stored.
        return getBoolean(IS_FIRST_TIME_VPN, true);
    }

    public void setRegistrationBaseUrl(String regBaseUrl) {
        putString(REGISTRATION_BASE_URL, regBaseUrl);
    }

    public String getRegistrationBaseUrl() {
        // Returns the empty string when unset, so callers get no fallback URL from this store.
        return getString(REGISTRATION_BASE_URL, "");
    }

    public void setProductBackendBaseUrl(String backendBaseUrl) {
        putString(PRODUCT_BACKEND_BASE_URL, backendBaseUrl);
    }

    public String getProductBackendBaseUrl() {
        return getString(PRODUCT_BACKEND_BASE_URL, "");
    }

    public void setRulesUpdated(boolean value) {
        // Stored as the text "true" or "false" under rules_updated.
        putBoolean(RULES_UPDATED, value);
    }

    public void setReminderNotifyUserTime(long reminderTime) {
        putLong(REMINDER_NOTIFY_USER_TIME, reminderTime);
    }

    public long getReminderNotifyUserTime() {
        // Returns -1 until a time has been stored.
        return getLong(REMINDER_NOTIFY_USER_TIME, -1L);
    }

    public void setVpnBypassAppsListPrepared(boolean value) {
        putBoolean(VPN_BYPASS_APPS_LIST_PREPARED, value);
    }

    public boolean isVpnBypassAppsListPrepared() {
        // Returns false until setVpnBypassAppsListPrepared(true) has been called.
        return getBoolean(VPN_BYPASS_APPS_LIST_PREPARED, false);
    }


}
