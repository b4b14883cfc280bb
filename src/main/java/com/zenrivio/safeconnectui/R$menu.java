package com.zenrivio.safeconnectui;

/**
 * Menu resource ID, to be inflated with a MenuInflater; the value is not itself a menu.
 */
public final class R$menu {
    public static int main = 2131623936;

    /**
     * Private so the class cannot be instantiated.
     */
    private R$menu() {
    }
}
