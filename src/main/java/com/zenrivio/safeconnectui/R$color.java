/*
 * Maps color names to int resource ids, which a Resources or ContextCompat lookup turns into an
 * actual color. Each field is public static but not final, so the values are not compile-time
 * constants: they are read from the field at every use and cannot appear as switch case labels.
 * The class has no behaviour of its own, and callers only read its fields.
 */
package com.zenrivio.safeconnectui;

public final class R$color {
    /**
     * An id is a handle, not a color value; passing it where an ARGB int is expected, as to
     * setBackgroundColor, paints the id's own bits instead of the resource's color.
     */
    public static int app_red = 2131099677;
    public static int black = 2131099682;
    public static int blue = 2131099683;
    public static int blueLight_HyperLink = 2131099684;
    public static int blue_dark = 2131099685;
    public static int checkbox_disabled_color = 2131099702;
    public static int checkbox_tint = 2131099703;
    public static int checkbox_unchecked_color = 2131099704;
    public static int coachmark_bg_color = 2131099705;
    public static int coachmark_btn_text_color = 2131099706;
    public static int colorAccent = 2131099707;
    public static int colorPrimary = 2131099708;
    public static int colorPrimaryDark = 2131099709;
    public static int country_list_dropdown = 2131099721;
    public static int country_list_dropdown_selected = 2131099722;
    public static int gray_lightest_background = 2131099770;
    public static int gray_stroke = 2131099772;
    /**
     * The map colors come in protected and unprotected sets, each with a body and a title shade,
     * plus separate backgrounds for the connecting and disconnecting states.
     */
    public static int greenDark_MapProtected = 2131099773;
    public static int green_MapProtectedTitle = 2131099774;
    public static int green_map_connecting_bg = 2131099775;
    public static int grey = 2131099776;
    public static int grey_MapUnProtected = 2131099777;
    public static int grey_MapUnProtectedTitle = 2131099778;
    public static int grey_border = 2131099779;
    public static int grey_connecting = 2131099780;
    public static int grey_connecting_border = 2131099781;
    public static int grey_dark_text = 2131099782;
    public static int grey_light = 2131099784;
    public static int grey_light_bg = 2131099785;
    public static int grey_light_text = 2131099786;
    public static int grey_lighter = 2131099788;
    public static int grey_lightest = 2131099789;
    public static int grey_text = 2131099791;
    public static int light_black = 2131099794;
    public static int maroon_map_disconnecting_bg = 2131100230;
    public static int mid_black = 2131100395;
    public static int nav_item_checked_color = 2131100451;
    public static int nav_item_header = 2131100452;
    public static int nav_item_header_selector = 2131100453;
    public static int pink_appName = 2131100457;
    public static int primaryColor = 2131100458;
    public static int primary_btn_bg_color = 2131100459;
    public static int primary_btn_bg_selected_color = 2131100460;
    public static int primary_btn_shadow_color = 2131100461;
    public static int primary_btn_txt_color = 2131100462;
    public static int redDark_MapUnProtected = 2131100471;
    public static int redDarker_McAfeeLogo = 2131100472;
    public static int red_MapUnProtectedTitle = 2131100473;
    public static int red_error_text_color = 2131100474;
    /**
     * Names starting with selector_ are held the same way as plain colors; the field is only an
     * id, whatever the resource contains.
     */
    public static int selector_protection_button_text_color = 2131100481;
    public static int selector_text_color_dark_grey_l_blue = 2131100482;
    public static int selector_text_color_lgrey_grey = 2131100483;
    public static int snackbar_bg_color = 2131100484;
    public static int white = 2131100496;
    public static int white_btn_stroke_color = 2131100497;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private R$color() {
    }
}
