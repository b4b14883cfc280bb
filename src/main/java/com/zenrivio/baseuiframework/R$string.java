/*
 * Holds int identifiers for string resources. Each value is an id that must be resolved into text,
 * never the text itself.
 */
package com.zenrivio.baseuiframework;

public final class R$string {
    public static int active_subscription_popup_desc=2131886123;
    public static int active_subscription_popup_title=2131886124;
    public static int got_it=2131886291;
    /**
     * The page_no_internet_* and page_server_error_* groups have a separate id for the action, the
     * text and the title, so each part is resolved on its own.
     */
    public static int page_no_internet_action=2131886464;
    public static int page_no_internet_text=2131886465;
    public static int page_no_internet_title=2131886466;
    public static int page_server_error_action=2131886467;
    public static int page_server_error_text=2131886468;
    public static int page_server_error_title=2131886469;
    public static int popup_page_loading_title=2131886501;
    public static int popup_page_processing=2131886502;
    public static int popup_page_processing_text=2131886503;
    public static int popup_page_processing_title=2131886504;
    public static int popup_processing_cancel=2131886505;

    private R$string() {}
}
