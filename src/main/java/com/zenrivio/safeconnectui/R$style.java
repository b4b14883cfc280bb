/*
 * Holds the resource id of the one menu resource, main.
 */
package com.zenrivio.safeconnectui;

public final class R$style {
    public static int AppTheme = 2131951638;
    public static int AppTheme_AppBarOverlay = 2131951639;
    public static int AppTheme_FullScreen = 2131951640;
    public static int AppTheme_NoActionBar = 2131951641;
    public static int AppTheme_PopupOverlay = 2131951642;
    /**
     * Maps style and theme names to int resource ids for setTheme, dialog constructors or layout
     * attributes. Underscores in field names stand for dots in resource names, so
     * AppTheme_NoActionBar refers to AppTheme.NoActionBar, which by Android's dotted naming
     * inherits from AppTheme unless it names another parent.
     */
    public static int CustomDialog = 2131951925;
    public static int MFE_CheckBox = 2131951926;
    public static int MFE_TextInputLayout = 2131951927;
    public static int MyDialogStyle = 2131951948;
    public static int MyRaidoButtonStyle = 2131951949;
    /**
     * The MyTextStyle fields follow one pattern: a base size such as MyTextStyleNormal, then
     * _Bold, _White or both, as in MyTextStyleNormal_Bold_White.
     */
    public static int MyTextStyleExtraSmall = 2131951950;
    public static int MyTextStyleExtraSmall_Bold = 2131951951;
    public static int MyTextStyleNormal = 2131951952;
    public static int MyTextStyleNormal_Bold = 2131951953;
    public static int MyTextStyleNormal_Bold_White = 2131951954;
    public static int MyTextStyleNormal_TextSubTitle = 2131951955;
    public static int MyTextStyleNormal_White = 2131951956;
    public static int MyTextStyleSmall = 2131951957;
    public static int MyTextStyleSmall_Bold = 2131951958;
    public static int MyTextStyleSmall_White = 2131951959;
    public static int MyTextStyleTitle = 2131951960;
    public static int MyTextStyleTitle_Bold = 2131951961;
    public static int MyTextStyleTitle_Bold_White = 2131951962;
    public static int MyTextStyleTitle_White = 2131951963;
    public static int MyToolbarStyle = 2131951964;
    public static int PrimaryButtonBlue = 2131951979;
    public static int Rounded = 2131951980;
    public static int TextInputLayoutSuffixText = 2131952186;
    public static int TextTitleWhite = 2131952187;
    public static int dialog_animation_grown_shrink = 2131952791;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private R$style() {
    }
}
