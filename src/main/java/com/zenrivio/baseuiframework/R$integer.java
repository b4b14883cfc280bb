/*
 * Holds identifiers of integer resources, not the integers themselves, such as a line count.
 */
package com.zenrivio.baseuiframework;

public final class R$integer {
    public static int design_snackbar_text_max_lines=2131361799;
    public static int dynamic_branding_animate_duration=2131361802;

    private R$integer() {}
}
