/*
 * Maps drawable names to int resource ids that Resources, ContextCompat or an ImageView setter
 * take to load an image, shape or selector. Fields are public static and not final, so they are
 * read at each use and cannot serve as switch case labels; code that chooses a drawable by state
 * must use if chains or a lookup table. Several groups form families that share a prefix and
 * differ by suffix: per-country flags and maps, pressed and plain icon pairs, numbered quick tour
 * illustrations, and node pieces for each pair of network states.
 */
package com.zenrivio.safeconnectui;

public final class R$drawable {
    /**
     * app_logo and app_logo_small are separate ids, so the two sizes come from two resources.
     */
    public static int app_logo = 2131230840;
    public static int app_logo_small = 2131230841;
    /**
     * circle_indicator and circle_indicator_selected give the plain and selected look as two ids,
     * and selector_circle_indicator further down is a third, separate id.
     */
    public static int circle_indicator = 2131230856;
    public static int circle_indicator_selected = 2131230857;
    public static int coachmark_btn_selector = 2131230858;
    public static int curved_arrow_1 = 2131230878;
    public static int curved_arrow_2 = 2131230879;
    public static int curved_arrow_3 = 2131230880;
    public static int home_map_switch_bg = 2131230888;
    public static int home_map_switch_thumbnail = 2131230889;
    /**
     * The premium plan icons carry l1, l2 and l3 at the end of their names; as fields they form no
     * list, so code showing them in that order must name each one.
     */
    public static int ic_7day_trial_gift_premium_plan_l3 = 2131230890;
    /**
     * Icons with a _pressed partner, such as ic_about and ic_about_pressed, come in pairs; a
     * selector or a touch handler that swaps between the two looks needs both fields.
     */
    public static int ic_about = 2131230891;
    public static int ic_about_pressed = 2131230892;
    public static int ic_ad_trackers = 2131230893;
    public static int ic_ad_trackers_pressed = 2131230894;
    public static int ic_add_circle_blue = 2131230895;
    public static int ic_app_protection = 2131230896;
    public static int ic_app_protection_pressed = 2131230897;
    public static int ic_block_ad = 2131230899;
    public static int ic_block_ad_premium = 2131230900;
    public static int ic_bullet_pt_marker = 2131230901;
    /**
     * ic_checkbox and ic_checkbox_selected give the unchecked and checked images as two ids.
     */
    public static int ic_checkbox = 2131230908;
    public static int ic_checkbox_selected = 2131230909;
    public static int ic_chevron_down_white = 2131230912;
    public static int ic_cross_dismiss = 2131230915;
    /**
     * The four device icons cover laptop, pc, phone and tablet; a device type outside these has no
     * icon here.
     */
    public static int ic_device_laptop = 2131230916;
    public static int ic_device_pc = 2131230917;
    public static int ic_device_phone = 2131230918;
    public static int ic_device_tablet = 2131230919;
    /**
     * The ic_flag_ fields cover 31 two-letter suffixes from ar to us in alphabetical order. Each
     * suffix also has an ic_map_ field below, so a lookup that swaps the prefix, for example from
     * ic_flag_se to ic_map_se, finds a partner for every flag; adding a suffix to only one list
     * would break such a lookup.
     */
    public static int ic_flag_ar = 2131230922;
    public static int ic_flag_au = 2131230923;
    public static int ic_flag_br = 2131230924;
    public static int ic_flag_ca = 2131230925;
    public static int ic_flag_ch = 2131230926;
    public static int ic_flag_cl = 2131230927;
    public static int ic_flag_co = 2131230928;
    public static int ic_flag_cz = 2131230929;
    public static int ic_flag_de = 2131230930;
    public static int ic_flag_dk = 2131230931;
    public static int ic_flag_es = 2131230932;
    public static int ic_flag_fi = 2131230933;
    public static int ic_flag_fr = 2131230934;
    public static int ic_flag_gb = 2131230935;
    public static int ic_flag_hk = 2131230936;
    public static int ic_flag_id = 2131230937;
    public static int ic_flag_ie = 2131230938;
    public static int ic_flag_in = 2131230939;
    public static int ic_flag_it = 2131230940;
    public static int ic_flag_jp = 2131230941;
    public static int ic_flag_mx = 2131230942;
    public static int ic_flag_nl = 2131230943;
    public static int ic_flag_no = 2131230944;
    public static int ic_flag_nz = 2131230945;
    public static int ic_flag_pe = 2131230946;
    public static int ic_flag_ro = 2131230947;
    public static int ic_flag_ru = 2131230948;
    public static int ic_flag_se = 2131230949;
    public static int ic_flag_sg = 2131230950;
    public static int ic_flag_ua = 2131230951;
    public static int ic_flag_us = 2131230952;
    public static int ic_hamburger_menu = 2131230953;
    public static int ic_header_dismiss = 2131230954;
    public static int ic_help = 2131230955;
    public static int ic_help_pressed = 2131230956;
    public static int ic_hide = 2131230957;
    public static int ic_key_grey = 2131230958;
    public static int ic_key_white = 2131230959;
    public static int ic_location_permissionsvg = 2131230963;
    /**
     * ic_map has no suffix and no ic_flag_ partner, so code keyed on the two-letter suffix never
     * reaches it.
     */
    public static int ic_map = 2131230967;
    public static int ic_map_ar = 2131230968;
    public static int ic_map_au = 2131230969;
    public static int ic_map_br = 2131230970;
    public static int ic_map_ca = 2131230971;
    public static int ic_map_ch = 2131230972;
    public static int ic_map_cl = 2131230973;
    public static int ic_map_co = 2131230974;
    public static int ic_map_cz = 2131230975;
    public static int ic_map_de = 2131230976;
    public static int ic_map_dk = 2131230977;
    public static int ic_map_es = 2131230978;
    public static int ic_map_fi = 2131230979;
    public static int ic_map_fr = 2131230980;
    public static int ic_map_gb = 2131230981;
    public static int ic_map_hk = 2131230982;
    public static int ic_map_id = 2131230983;
    public static int ic_map_ie = 2131230984;
    public static int ic_map_in = 2131230985;
    public static int ic_map_it = 2131230986;
    public static int ic_map_jp = 2131230987;
    public static int ic_map_mx = 2131230988;
    public static int ic_map_nl = 2131230989;
    public static int ic_map_no = 2131230990;
    public static int ic_map_nz = 2131230991;
    public static int ic_map_pe = 2131230992;
    public static int ic_map_ro = 2131230993;
    public static int ic_map_ru = 2131230994;
    public static int ic_map_se = 2131230995;
    public static int ic_map_sg = 2131230996;
    public static int ic_map_ua = 2131230997;
    public static int ic_map_us = 2131230998;
    public static int ic_mcafee_account = 2131230999;
    public static int ic_msc_notification = 2131231002;
    public static int ic_msc_notification_icon = 2131231003;
    public static int ic_msc_sticky = 2131231004;
    public static int ic_multiple_devices_premium_plan_l2 = 2131231009;
    public static int ic_my_account = 2131231010;
    public static int ic_my_account_pressed = 2131231011;
    /**
     * The network icons split protected, unprotected, trusted and locked states, and only the
     * protected and unprotected ones have _small versions, so a caller wanting a small icon for
     * trusted or locked has no field to use.
     */
    public static int ic_network = 2131231012;
    public static int ic_network_locked = 2131231013;
    public static int ic_network_protected = 2131231014;
    public static int ic_network_protected_small = 2131231015;
    public static int ic_network_trusted = 2131231016;
    public static int ic_network_unprotected = 2131231017;
    public static int ic_network_unprotected_small = 2131231018;
    public static int ic_notprotected_sticky = 2131231020;
    public static int ic_pin_location = 2131231021;
    public static int ic_premium_circle = 2131231022;
    public static int ic_protect_phone_apps = 2131231023;
    public static int ic_protected_sticky = 2131231024;
    public static int ic_protection_preferences = 2131231025;
    public static int ic_quesiton_info = 2131231026;
    /**
     * The radio button pair gives checked and unchecked images as separate ids.
     */
    public static int ic_radio_btn_checked = 2131231027;
    public static int ic_radio_btn_unchecked = 2131231028;
    public static int ic_rate_us = 2131231029;
    public static int ic_rate_us_pressed = 2131231030;
    public static int ic_rectangle_bg = 2131231031;
    public static int ic_red_check_mark = 2131231032;
    public static int ic_settings_gray = 2131231034;
    public static int ic_settings_gray_pressed = 2131231035;
    public static int ic_share = 2131231036;
    public static int ic_share_selected = 2131231037;
    public static int ic_star_group = 2131231038;
    /**
     * The switch images come as white with light blue and white with light grey, each with a
     * pressed form, plus one disabled off image; no disabled on image is among these fields.
     */
    public static int ic_switch_off_disabled = 2131231039;
    public static int ic_switch_white_lblue = 2131231040;
    public static int ic_switch_white_lblue_pressed = 2131231041;
    public static int ic_switch_white_lgray = 2131231042;
    public static int ic_switch_white_lgray_pressed = 2131231043;
    public static int ic_thumbs_up = 2131231044;
    public static int ic_thumbs_up_pressed = 2131231045;
    public static int ic_trusted_network = 2131231046;
    public static int ic_unlimited_protections_premium_plan_l1 = 2131231047;
    public static int ic_upgrade = 2131231048;
    public static int ic_warning_full_red = 2131231051;
    public static int ic_warning_small = 2131231052;
    public static int ic_wifi_log = 2131231053;
    public static int ic_wifi_log_home = 2131231054;
    public static int ic_wifi_log_pressed = 2131231055;
    public static int ic_wn_activity_log = 2131231056;
    public static int ic_wn_block_ads = 2131231057;
    public static int ic_wn_safe_wifi = 2131231058;
    public static int ic_wn_signin_warning = 2131231059;
    public static int iic_flag_es = 2131231060;
    public static int location = 2131231075;
    /**
     * Each of protected, trusted and unprotected has a _start, an _end and a _to_ field for each
     * of ellipse, protected, trusted and unprotected, giving 18 fields a caller can pick by a pair
     * of states, for example node_trusted_to_protected for trusted followed by protected. The
     * ellipse has only node_ellipse and node_ellipse_end, with no node_ellipse_to_ field.
     */
    public static int node_ellipse = 2131231135;
    public static int node_ellipse_end = 2131231136;
    public static int node_protected_end = 2131231137;
    public static int node_protected_start = 2131231138;
    public static int node_protected_to_ellipse = 2131231139;
    public static int node_protected_to_protected = 2131231140;
    public static int node_protected_to_trusted = 2131231141;
    public static int node_protected_to_unprotected = 2131231142;
    public static int node_trusted_end = 2131231143;
    public static int node_trusted_start = 2131231144;
    public static int node_trusted_to_ellipse = 2131231145;
    public static int node_trusted_to_protected = 2131231146;
    public static int node_trusted_to_trusted = 2131231147;
    public static int node_trusted_to_unprotected = 2131231148;
    public static int node_unprotected_end = 2131231149;
    public static int node_unprotected_start = 2131231150;
    public static int node_unprotected_to_ellipse = 2131231151;
    public static int node_unprotected_to_protected = 2131231152;
    public static int node_unprotected_to_trusted = 2131231153;
    public static int node_unprotected_to_unprotected = 2131231154;
    /**
     * progressbar_red_home_card, pulse and texture are single drawables with no pressed or
     * selected partner.
     */
    public static int progressbar_red_home_card = 2131231170;
    public static int pulse = 2131231171;
    /**
     * The quick tour illustrations are numbered 0 to 3, so only four page indexes have an image by
     * these names; a fifth page would need a new field.
     */
    public static int quick_tour_illustration_0 = 2131231172;
    public static int quick_tour_illustration_1 = 2131231173;
    public static int quick_tour_illustration_2 = 2131231174;
    public static int quick_tour_illustration_3 = 2131231175;
    public static int selector_box_white_stroke_blue_red = 2131231176;
    public static int selector_box_white_stroke_grey_to_blue = 2131231177;
    public static int selector_check_box_white_blue = 2131231178;
    public static int selector_circle_indicator = 2131231179;
    public static int selector_country_list_dropdown = 2131231180;
    public static int selector_edit_text_bg_white_lblue = 2131231181;
    /**
     * The selector_nav_ fields carry one name per navigation entry, such as about, help and
     * settings, plus the shared selector_nav_item and selector_nav_header.
     */
    public static int selector_nav_about = 2131231182;
    public static int selector_nav_activity_log = 2131231183;
    public static int selector_nav_ad_tracker = 2131231184;
    public static int selector_nav_app_level_protection = 2131231185;
    public static int selector_nav_header = 2131231186;
    public static int selector_nav_help = 2131231187;
    public static int selector_nav_item = 2131231188;
    public static int selector_nav_my_account = 2131231189;
    public static int selector_nav_rate_us = 2131231190;
    public static int selector_nav_settings = 2131231191;
    public static int selector_nav_share = 2131231192;
    public static int selector_nav_thumbs_up = 2131231193;
    public static int selector_protection_button_bg = 2131231194;
    public static int selector_radio_button = 2131231195;
    public static int selector_rcorner_lblue_blue = 2131231196;
    public static int selector_rectangle_lblue_blue = 2131231197;
    public static int selector_switch_white_lgrey_to_white_lblue = 2131231200;
    public static int shape_rcorner_grey_box = 2131231201;
    public static int shape_rctngl_white_stroke_grey_bg = 2131231202;
    public static int shape_rctngl_white_stroke_transparent_bg = 2131231203;
    public static int shape_rectangle_green_box = 2131231204;
    public static int shape_rectangle_white = 2131231205;
    public static int shape_white_circle = 2131231206;
    public static int star = 2131231207;
    public static int texture = 2131231209;
    public static int transtest = 2131231213;
    public static int vertical_divider = 2131231214;
    public static int white_button_bg = 2131231215;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private R$drawable() {
    }
}
