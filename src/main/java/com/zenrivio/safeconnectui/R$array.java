/*
 * Holds resource ids of the quick tour pager title and text arrays.
 */
package com.zenrivio.safeconnectui;

public final class R$array {
    public static int quick_tour_view_pager_texts = 2130903040;
    public static int quick_tour_view_pager_titles = 2130903041;

    private R$array() {
    }
}
