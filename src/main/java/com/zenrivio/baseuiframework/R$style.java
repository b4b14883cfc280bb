/*
 * Holds int identifiers for styles and themes, one public static field per style, sorted by name
 * with values rising in that order.
 */
package com.zenrivio.baseuiframework;

public final class R$style {
    public static int Animations=2131951627;
    public static int Animations_PopDownMenu=2131951628;
    public static int Animations_PopDownMenu_Center=2131951629;
    public static int Animations_PopDownMenu_Left=2131951630;
    public static int Animations_PopDownMenu_Reflect=2131951631;
    public static int Animations_PopDownMenu_Right=2131951632;
    public static int Animations_PopUpMenu=2131951633;
    public static int Animations_PopUpMenu_Center=2131951634;
    public static int Animations_PopUpMenu_Left=2131951635;
    public static int Animations_PopUpMenu_Reflect=2131951636;
    public static int Animations_PopUpMenu_Right=2131951637;
    /**
     * Each theme variant has its own id. AppTheme is 2131951638 and AppTheme_Translucent is
     * 2131951644, so holding the base id gives no access to a variant.
     */
    public static int AppTheme=2131951638;
    public static int AppTheme_AppBarOverlay=2131951639;
    public static int AppTheme_FullScreen=2131951640;
    public static int AppTheme_NoActionBar=2131951641;
    public static int AppTheme_PopupOverlay=2131951642;
    public static int AppTheme_SemiTranslucent=2131951643;
    public static int AppTheme_Translucent=2131951644;
    public static int AppTheme_Transparent=2131951645;
    /**
     * Values jump here from 2131951645 to 2131951952, so style ids are not contiguous.
     */
    public static int MyTextStyleNormal=2131951952;
    public static int MyTextStyleTitle=2131951960;
    public static int MyTextStyleTitle_Bold=2131951961;
    public static int MyToolbarStyle=2131951964;
    public static int PrimaryButtonBlue=2131951979;
    public static int SecondayButtonWhite=2131951998;

    /**
     * Private constructor, so the class has no instances outside itself.
     */
    private R$style() {}
}
