/*
 * Holds int identifiers for color resources, one public static field each. The fields are not
 * final, so an assignment anywhere would change the id that every later reader sees.
 */
package com.zenrivio.baseuiframework;

public final class R$color {
    /**
     * Each value is an identifier to pass to a resource lookup, not a color. app_red's 2131099677
     * is not an ARGB value, and drawing with it directly would give an unrelated color.
     */
    public static int app_red=2131099677;
    public static int black=2131099682;
    public static int blue=2131099683;
    public static int blueLight_HyperLink=2131099684;
    public static int blue_dark_primary_dialog_btn=2131099686;
    public static int blue_primary_dialog_btn=2131099687;
    public static int colorAccent=2131099707;
    public static int colorPrimary=2131099708;
    public static int colorPrimaryDark=2131099709;
    public static int custom_snackbar_background=2131099723;
    public static int gray_lightest_bg=2131099771;
    public static int gray_stroke=2131099772;
    public static int greenDark_MapProtected=2131099773;
    public static int green_MapProtectedTitle=2131099774;
    public static int grey=2131099776;
    public static int grey_MapUnProtected=2131099777;
    public static int grey_MapUnProtectedTitle=2131099778;
    public static int grey_dark_text=2131099782;
    public static int grey_darker_text=2131099783;
    public static int grey_light=2131099784;
    public static int grey_light_toolbar_text=2131099787;
    public static int grey_lighter=2131099788;
    public static int grey_lightest=2131099789;
    public static int grey_notification_title_text=2131099790;
    /**
     * Values rise with the fields' name order but jump here from 2131099790 to 2131100457, so the
     * ids in this class are not contiguous.
     */
    public static int pink_appName=2131100457;
    public static int primary_btn_bg_color=2131100459;
    public static int primary_btn_bg_selected_color=2131100460;
    public static int primary_btn_shadow_color=2131100461;
    public static int primary_btn_txt_color=2131100462;
    public static int redDark_MapUnProtected=2131100471;
    public static int redDarker_McAfeeLogo=2131100472;
    public static int red_MapUnProtectedTitle=2131100473;
    public static int translucent=2131100493;
    public static int transparent=2131100494;
    public static int upgrade_background=2131100495;
    public static int white=2131100496;

    /**
     * Private constructor, so the class has no instances outside itself.
     */
    private R$color() {}
}
