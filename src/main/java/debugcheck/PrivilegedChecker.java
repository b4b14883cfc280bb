package debugcheck;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

public final class PrivilegedChecker {

    /**
     * Determines whether this app's ".permission.privileged" permission is declared
     * with signature protection. The result is cached.
     *
     * @param ctx     The context to use
     * @return True if the permission has signature protection
     */
    public static boolean isPrivileged(Context ctx) {
        // Double-checked on the volatile field: the first result, false included, is kept for the
        // life of the process, and later ctx arguments are not consulted.
        if (privilegedCache == null) {
            synchronized (PrivilegedChecker.class) {
                if (privilegedCache == null) {
                    privilegedCache = hasProtectionFlag(ctx, ctx.getPackageName() + ".permission.privileged",
                                                        PermissionInfo.PROTECTION_SIGNATURE);
                }
            }
        }

        return privilegedCache;
    }

    public static boolean hasProtectionFlag(final Context ctx, String permissionName,
                                             final int flag) {
        try {
            final PackageManager pm = ctx.getPackageManager();
            PermissionInfo permissionInfo = pm.getPermissionInfo(permissionName, 0);
            int level = (permissionInfo.protectionLevel & flag);
            // Every bit of flag must be set in the protection level; extra bits are allowed.
            return (flag == level);
        } catch (PackageManager.NameNotFoundException e) {
            // An undeclared permission counts as not privileged.
            return false;
        }
    }

    public static volatile Boolean privilegedCache = null;
}
