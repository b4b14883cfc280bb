/*
 * Supplies the objects that SdkBuilder adds to container delegables by name, plus one extra
 * service registration.
 */
package sdk.services;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import app.vpn.VpnFacade;
import framework.Delegable;
import license.LicenseSource;
import license.LicenseStore;
import network.NetworkService;

public class ComponentServiceProvider implements ServiceProvider {
    public Context context = null;

    public ComponentServiceProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Collection<Object> getServices(String serviceType) {
        // Each call builds fresh instances: a VpnFacade for "mfe.component", a LicenseStore and a
        // LicenseSource for "mfe.storage", and an empty list for any other name, so callers never
        // get null.
        if ("mfe.component".equals(serviceType)) {
            Collection<Object> list = new ArrayList<Object>(1);

            VpnFacade facade = new VpnFacade(context);
            list.add(facade);

            return list;
        } else if ("mfe.storage".equals(serviceType)) {
            Collection<Object> list = new ArrayList<Object>(2);
            list.add(new LicenseStore(context));
            list.add(new LicenseSource(context));
            return list;
        }

        return Collections.emptyList();
    }

    @NonNull
    @Override
    public Collection<Pair<String, Class<? extends Delegable>>> getRegistrations() {
        Collection<Pair<String, Class<? extends Delegable>>> services = new ArrayList<Pair<String, Class<? extends Delegable>>>(1);
        // Adds the "mfe.network" name, which SdkBuilder's built-in registrations lack, so getItems
        // creates a NetworkService for it.
        services.add(new Pair<String, Class<? extends Delegable>>("mfe.network", NetworkService.class));
        return services;
    }

}
