/*
 * Returns g_2.t as a string, or null when NoClassDefFoundError shows that class is absent.
 */
package app.versioning;

import kb.g_2;

public final class SdkVersionUtils {

    public static String getSdkVersion(){
        try {
            return g_2.t.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
