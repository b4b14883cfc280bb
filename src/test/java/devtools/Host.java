package devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.lanrinor.vpn.VpnRemoteService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that a device always gives and Robolectric leaves empty: an ANDROID_ID, the user's
 * consent to the VPN, the sticky network-change broadcast, the VPN engine service bound when the app
 * asks for it, and the services that the app starts run (one instance each, as Android keeps them).
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    public static void prepare(Application app, String androidId) {
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, androidId);
        ShadowVpnService.setPrepareResult(null);
        // Android keeps the last network change as a sticky broadcast, handed to each new receiver.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        services.clear();
        ServiceController<VpnRemoteService> engine = Robolectric.buildService(VpnRemoteService.class).create();
        services.put(VpnRemoteService.class.getName(), engine);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnRemoteService.class),
                engine.get().onBind(new Intent()));
    }

    /** Runs each service that the app has started since (Robolectric only records the intents); returns their names. */
    public static List<String> runStartedServices(Application app) throws Exception {
        List<String> names = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent() != null ? started.getComponent().getClassName()
                    : app.getPackageManager().resolveService(started, 0).serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            }
            service.withIntent(started).startCommand(0, names.size() + 1);
            shadowOf(Looper.getMainLooper()).idle();
            names.add(name);
        }
        return names;
    }
}
