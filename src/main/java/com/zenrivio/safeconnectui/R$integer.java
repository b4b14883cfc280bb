/*
 * Holds resource ids for integer settings such as the device limit and the maximum password,
 * rename and feedback lengths; getInteger on Resources reads each value.
 */
package com.zenrivio.safeconnectui;

public final class R$integer {
    public static int config_shortAnimTime = 2131361797;
    public static int device_limit = 2131361801;
    public static int password_max_length = 2131361862;
    public static int quick_tour_page_count = 2131361863;
    public static int rate_app_feedback_max_chars = 2131361864;
    public static int rename_max_length = 2131361865;

    private R$integer() {
    }
}
