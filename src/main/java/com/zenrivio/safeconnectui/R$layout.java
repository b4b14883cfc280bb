/*
 * Maps layout names to int resource ids that setContentView or a LayoutInflater takes to build a
 * view tree. Fields are public static and not final, so they are read at each use. Names group by
 * use: activity_ for whole screens, dialog_ for dialog bodies, frag_ and fragment_ for fragment
 * views, and layout_ for cells and reusable pieces.
 */
package com.zenrivio.safeconnectui;

public final class R$layout {
    /**
     * Each activity_ id is its own screen layout; the splash, eula and quick tour ones sit beside
     * main and settings in one alphabetical list, so the order here says nothing about the order
     * screens appear.
     */
    public static int activity_ad_trackers_blocker = 2131492893;
    public static int activity_apps_protection = 2131492894;
    public static int activity_eula = 2131492896;
    public static int activity_force_upgrade = 2131492897;
    public static int activity_main = 2131492898;
    public static int activity_my_account = 2131492899;
    public static int activity_quick_tour = 2131492900;
    public static int activity_settings = 2131492901;
    public static int activity_splash = 2131492902;
    public static int activity_upgrade_to_premium = 2131492903;
    public static int activity_wifi_security_logs = 2131492906;
    public static int app_bar_main = 2131492907;
    public static int content_main = 2131492908;
    public static int custom_notification = 2131492910;
    public static int delete_account_form = 2131492912;
    public static int dialog_about = 2131492928;
    public static int dialog_buttons_posivite_negative = 2131492929;
    public static int dialog_cancel_subscription = 2131492930;
    public static int dialog_confirmation = 2131492931;
    public static int dialog_country_list = 2131492932;
    public static int dialog_delete_account = 2131492933;
    public static int dialog_location_info = 2131492934;
    /**
     * Rating the app has three dialog layouts, dialog_rate_app plus dialog_rate_app_like and
     * dialog_rate_app_dislike, each a separate id.
     */
    public static int dialog_rate_app = 2131492936;
    public static int dialog_rate_app_dislike = 2131492937;
    public static int dialog_rate_app_like = 2131492938;
    public static int dialog_rename_delete = 2131492939;
    public static int dialog_rename_edittext_errortext = 2131492940;
    public static int dialog_secondary = 2131492941;
    public static int dialog_whats_new = 2131492942;
    public static int dialog_wifi_list = 2131492943;
    /**
     * frag_home_map_view and frag_home_protection_button use the frag_ prefix while fragment_home
     * uses fragment_, so a search for one prefix misses the other.
     */
    public static int frag_home_map_view = 2131492944;
    public static int frag_home_protection_button = 2131492945;
    public static int fragment_home = 2131492946;
    public static int fragment_quick_tour_pager = 2131492947;
    public static int fragment_upgrade_gl = 2131492948;
    public static int layout_ad_tracker_upgrade_premium = 2131492951;
    public static int layout_ad_trackers_blocked_cell = 2131492952;
    public static int layout_app_protection_app_item_cell = 2131492953;
    public static int layout_co_branding = 2131492954;
    public static int layout_coach_mark = 2131492955;
    public static int layout_country_list_cell = 2131492956;
    public static int layout_device_details_cell = 2131492957;
    public static int layout_drawer_menu_item_activity_main = 2131492958;
    public static int layout_drawer_menu_item_header = 2131492959;
    public static int layout_drawer_menu_title_activity_main = 2131492960;
    public static int layout_home_cards_item_cell = 2131492961;
    public static int layout_location_info = 2131492962;
    public static int layout_primary_btn_with_gray_bg = 2131492964;
    public static int layout_purchase_plan_cell = 2131492965;
    public static int layout_sticky_notification = 2131492966;
    public static int layout_trusted_wifi_cell = 2131492968;
    public static int layout_upgrade_benifits_list = 2131492969;
    public static int layout_wifi_item = 2131492970;
    public static int layout_wifi_security_log_cell = 2131492971;
    /**
     * spinner_row_items and toolbar_main follow none of the prefixes above.
     */
    public static int spinner_row_items = 2131493047;
    public static int toolbar_main = 2131493049;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private R$layout() {
    }
}
