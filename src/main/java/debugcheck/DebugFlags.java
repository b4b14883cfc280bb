/*
 * Decides whether debug behaviour is on. The debuglog_enabled name follows whether the app, or a
 * companion plugin package with matching signatures, is debuggable. Other names are read as
 * booleans from a property store.
 */
package debugcheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenrivio.android.security.SignatureVerifier;

import properties.PropertyStore;

/**
 * Contains debug flags.
 */
public final class DebugFlags {

    /**
     * Names other than debuglog_enabled are looked up in the global.debug domain, with def passed
     * as the fallback.
     */
    public static boolean isDebugEnabled(Context context, String name, boolean def) {
        if (ANTIVIRUS_DEBUG_PROPERTY.equals(name)) {
            return isDebuggable(context);
        } else {
            PropertyStore props = new PropertyStore(context);
            return props.getDomain(ANTIVIRUS_DEBUG_DOMAIN).getBoolean(name, def);
        }
    }

    public static boolean isDebuggable(Context context) {
        boolean result = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!result) {
            try {
                // A package named after this one plus .plugin counts only if it is debuggable and
                // its signatures match. Any exception, such as the package being absent, leaves
                // the result false.
                String pname = context.getPackageName() + ".plugin";
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(pname, 0);
                result = 0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)
                        && SignatureVerifier.signaturesMatch(context, pname);

            } catch (Exception ign) {
                // ignored
            }
        }

        return result;
    }


    /**
     * The domain name that services as scope where debug properties should be searched.
     */
    private static final String ANTIVIRUS_DEBUG_DOMAIN = "global.debug";

    /**
     * Name of debug property.
     */
    private static final String ANTIVIRUS_DEBUG_PROPERTY = "debuglog_enabled";
}
