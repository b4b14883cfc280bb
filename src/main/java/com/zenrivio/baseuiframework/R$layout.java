/*
 * Holds int identifiers for layout resources, one public static field each, used by name wherever
 * a layout is inflated.
 */
package com.zenrivio.baseuiframework;

public final class R$layout {
    public static int activity_base=2131492895;
    public static int activity_web_view_content=2131492904;
    public static int activity_web_view_main=2131492905;
    public static int custom_snackbar=2131492911;
    public static int dialog_primary=2131492935;
    public static int layout_no_internet=2131492963;
    public static int layout_toast=2131492967;
    public static int popup_horizontal=2131493038;
    public static int popup_vertical=2131493039;
    public static int primary_tool_bar=2131493040;
    public static int progress_alert_dialog_primary=2131493041;
    public static int quick_action_item_horizontal=2131493042;
    public static int quick_action_item_vertical=2131493043;
    /**
     * tsnackbar_layout and tsnackbar_layout_include are two layouts with consecutive ids,
     * 2131493050 and 2131493051, not one layout.
     */
    public static int tsnackbar_layout=2131493050;
    public static int tsnackbar_layout_include=2131493051;

    private R$layout() {}
}
