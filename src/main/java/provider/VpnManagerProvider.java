/*
 * Lazily sets up VpnManager once, and the method is synchronized so concurrent first calls start
 * it only once. If startVpnActivity throws, the failure is logged and the field stays null, so the
 * next call tries again.
 */
package provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.diagnostics.AppLogger;
import app.vpn3.VpnManager;
import vpn.service.VpnServiceFacade;

/**
 * Hands out the VPN service: the VpnManager singleton, initialized once with the "vpn.license"
 * settings and the app's launcher as the activity the VPN notification opens. Null while it cannot
 * be initialized.
 */
public final class VpnManagerProvider {
    private static final String TAG = "VpnManagerProvider";
    private static VpnServiceFacade vpnService;

    private VpnManagerProvider() {
    }

    public static synchronized VpnServiceFacade getVpnService(Context context) {
        // With a null context this only returns what is already cached, which may be null.
        if (vpnService == null && context != null) {
            VpnManager manager = VpnManager.getInstance(context);
            try {
                // The debug flag follows whether this tag is loggable at DEBUG level.
                manager.startVpnActivity(context, AppLogger.isLoggable(TAG, Log.DEBUG), launcherActivity(context));
                vpnService = manager;
            } catch (RuntimeException e) {
                AppLogger.logException(TAG, "VPN service could not be initialized", e);
            }
        }
        return vpnService;
    }

    private static Class<? extends Activity> launcherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            if (launch != null && launch.getComponent() != null) {
                // If the launcher class is not an Activity, asSubclass throws ClassCastException,
                // and the catch in getVpnService turns that into a null result.
                return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            }
        } catch (ClassNotFoundException e) {
            AppLogger.logError(TAG, "No launcher activity class: " + e.getMessage());
        }
        // Used when the package has no launch intent or its class cannot be loaded.
        return Activity.class;
    }
}
