package fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text typefaces, loaded once from assets/fonts/app_font.ttf (the default typeface when it cannot be read).
 */
public final class FontUtils {
    private static final String FONT_ASSET = "fonts/app_font.ttf";
    private static Typeface regular;

    private FontUtils() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (regular == null) {
            try {
                regular = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                regular = Typeface.DEFAULT;
            }
        }
        return regular;
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }
}
