/*
 * Holds int resource ids for three animations, as static fields in a class that is never
 * instantiated.
 */
package com.zenrivio.safeconnectui;

public final class R$anim {
    public static int grow_from_top = 2130772001;
    public static int ripple_animation = 2130772021;
    public static int shrink_from_bottom = 2130772022;

    private R$anim() {
    }
}
