/*
 * Holds int identifiers for views inside layouts, one public static non-final field each, so code
 * can find a view by id. Fields are sorted by name with uppercase first, which puts SCROLLER_ID
 * ahead of alert_title, and values rise in that order.
 */
package com.zenrivio.baseuiframework;

public final class R$id {
    /**
     * SCROLLER_ID and scroller are different identifiers, 2131296263 and 2131296862, so using one
     * in place of the other points at a different view.
     */
    public static int SCROLLER_ID=2131296263;
    public static int alert_title=2131296336;
    public static int arrow_down=2131296346;
    public static int arrow_up=2131296347;
    public static int btnCancelSecondary=2131296371;
    public static int btnOKPriamary=2131296378;
    public static int btnTryAgain=2131296385;
    public static int btn_customSnackbar=2131296390;
    public static int btn_got_it=2131296391;
    /**
     * button1 to button3 hold consecutive values 2131296393 to 2131296395, but button_panel, at
     * 2131296397, does not come straight after them.
     */
    public static int button1=2131296393;
    public static int button2=2131296394;
    public static int button3=2131296395;
    public static int button_panel=2131296397;
    public static int content_panel=2131296438;
    public static int custom=2131296447;
    public static int customPanel=2131296448;
    public static int dontShowCheckbox=2131296476;
    public static int flToolBarPrimary=2131296531;
    public static int icon=2131296558;
    public static int incToolBarPrinmary=2131296574;
    public static int ivBackToolbarPrimary=2131296586;
    public static int ivNoInternetImage=2131296605;
    public static int ivPrimaryDialog=2131296612;
    public static int iv_icon=2131296634;
    public static int main_content=2131296677;
    public static int message=2131296705;
    /**
     * padding12 and padding23 are view identifiers, not padding amounts.
     */
    public static int padding12=2131296786;
    public static int padding23=2131296787;
    public static int parentPanel=2131296790;
    public static int progress=2131296802;
    public static int rlNoInternet=2131296830;
    public static int scroll_view=2131296860;
    public static int scroller=2131296862;
    public static int snackbar_action=2131296886;
    public static int snackbar_text=2131296887;
    public static int textOpensourceLicense=2131296936;
    public static int title_divider=2131296954;
    public static int title_panel=2131296955;
    public static int title_template=2131296956;
    public static int toolbarPrimary=2131296959;
    public static int tracks=2131296963;
    public static int tvCheckConnection=2131296994;
    public static int tvNoInternetContent=2131297036;
    public static int tvNoInternetTitle=2131297037;
    public static int tvPrimaryDialogContent=2131297048;
    public static int tvTitleToolbarPrimary=2131297082;
    public static int tv_customSnackBar=2131297104;
    public static int tv_title=2131297111;
    public static int tv_toast_test=2131297112;
    public static int webView=2131297137;

    /**
     * Private constructor, so there are no instances outside the class.
     */
    private R$id() {}
}
