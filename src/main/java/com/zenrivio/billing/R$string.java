/*
 * Holds the integer resource identifier for the app name string in a static field; the class
 * cannot be instantiated.
 */
package com.zenrivio.billing;

public final class R$string {
    public static int app_name = 2131886139;

    private R$string() {
    }
}
