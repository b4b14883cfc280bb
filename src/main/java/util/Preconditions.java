/*
 * Guards that return the argument unchanged when it passes, so a check can sit inline in an
 * assignment or a call. Otherwise they throw: NullPointerException for a null reference, and
 * IllegalArgumentException for a null or empty string.
 */
package util;

import android.text.TextUtils;

/**
 * Argument checks that throw on a null or empty value and return it otherwise.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            // String.valueOf turns a null message into the text "null" instead of failing while
            // the exception is built.
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        return checkNotEmpty(value, "Given String is empty or null");
    }

    public static String checkNotEmpty(String value, Object message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
