package app.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

/**
 * Colours the links of a spanned text.
 */
public final class HyperlinkHelper {

    private HyperlinkHelper() {
    }

    /**
     * Gives every URLSpan of text the colour color ("#RRGGBB" or "#AARRGGBB") and returns text.
     */
    public static Spannable applyLinkColor(Spannable text, String color) {
        int value = Color.parseColor(color);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new ForegroundColorSpan(value), text.getSpanStart(span), text.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
