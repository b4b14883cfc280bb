package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds toasts on the application context, so a finishing activity does not leak through them.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
