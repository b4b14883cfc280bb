/*
 * Looks up library versions through LibraryVersion and gives a single "-1" sentinel when no usable
 * version is known.
 */
package auth.api.internal;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

public final class AuthLibraryVersion {
    public static String getAuthVersion() {
        return getVersion("firebase-auth");
    }

    public static String getVersion(String str) {
        String version = LibraryVersion.getInstance().getVersion(str);
        // TextUtils.isEmpty also accepts null, so null, "" and "UNKNOWN" all collapse to "-1".
        return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
    }
}
