/*
 * Holds int identifiers for drawable resources, one public static field each, covering images,
 * backgrounds and selectors looked up by name.
 */
package com.zenrivio.baseuiframework;

public final class R$drawable {
    public static int app_logo=2131230840;
    public static int bg_black_toast=2131230844;
    public static int bg_quick_action_arrow_down=2131230845;
    public static int bg_quick_action_arrow_up=2131230846;
    public static int bg_quick_action_popup=2131230847;
    public static int ic_chevron_back_gray=2131230911;
    public static int ic_error=2131230921;
    public static int ic_msc_launcher=2131231000;
    public static int ic_msc_launcher_round=2131231001;
    public static int ic_no_internet=2131231019;
    /**
     * Names sort as text, so loader_10 to loader_13 fall between loader_1 and loader_2. loader_1
     * is 2131231062 and loader_2 is 2131231067, so stepping ids by one from loader_1 reaches
     * loader_10, not loader_2.
     */
    public static int loader_1=2131231062;
    public static int loader_10=2131231063;
    public static int loader_11=2131231064;
    public static int loader_12=2131231065;
    public static int loader_13=2131231066;
    public static int loader_2=2131231067;
    public static int loader_3=2131231068;
    public static int loader_4=2131231069;
    public static int loader_5=2131231070;
    public static int loader_6=2131231071;
    public static int loader_7=2131231072;
    public static int loader_8=2131231073;
    public static int loader_9=2131231074;
    public static int progress_dialog_animation=2131231169;
    public static int selector_rectangle_lblue_blue=2131231197;
    public static int selector_rectangle_lwhite_white=2131231198;
    public static int selector_rectangle_round_lblue_blue=2131231199;
    public static int toolbar_logo=2131231210;

    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private R$drawable() {}
}
