/*
 * Checks whether the device runs API 33 (TIRAMISU) or newer.
 */
package compat;

import android.os.Build;

public final class SdkVersion {

    public static boolean isAtLeastApi33() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
