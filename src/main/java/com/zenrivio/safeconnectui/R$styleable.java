/*
 * Holds the EditText attribute id array and each attribute's slot in it; reading a TypedArray
 * built from this array at EditText_android_hint, 3, gets its fourth entry.
 */
package com.zenrivio.safeconnectui;

public final class R$styleable {
    public static int[] EditText = {16842904, 16842964, 16843087, 16843088, 16843692};
    public static int EditText_android_background = 1;
    public static int EditText_android_fontFamily = 4;
    public static int EditText_android_hint = 3;
    public static int EditText_android_text = 2;
    public static int EditText_android_textColor = 0;

    private R$styleable() {
    }
}
