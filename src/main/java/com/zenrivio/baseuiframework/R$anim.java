/*
 * Holds int identifiers for animation resources, one public static field per animation, read by
 * name wherever an animation is loaded.
 */
package com.zenrivio.baseuiframework;

public final class R$anim {
    /**
     * Fields are listed in name order and their values rise with it, with gaps such as 2130771996
     * to 2130771998, so the set is not a contiguous range to loop over.
     */
    public static int disappear=2130771996;
    public static int grow_from_bottom=2130771998;
    public static int grow_from_bottomleft_to_topright=2130771999;
    public static int grow_from_bottomright_to_topleft=2130772000;
    public static int grow_from_top=2130772001;
    public static int grow_from_topleft_to_bottomright=2130772002;
    public static int grow_from_topright_to_bottomleft=2130772003;
    public static int pump_bottom=2130772019;
    public static int pump_top=2130772020;
    public static int shrink_from_bottom=2130772022;
    public static int shrink_from_bottomleft_to_topright=2130772023;
    public static int shrink_from_bottomright_to_topleft=2130772024;
    public static int shrink_from_top=2130772025;
    public static int shrink_from_topleft_to_bottomright=2130772026;
    public static int shrink_from_topright_to_bottomleft=2130772027;
    public static int top_in=2130772028;
    public static int top_out=2130772029;

    /**
     * Private constructor, so the class cannot be instantiated from outside and is used only
     * through its static fields.
     */
    private R$anim() {}
}
