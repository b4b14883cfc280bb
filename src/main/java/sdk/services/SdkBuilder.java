/*
 * Builds the set of delegable services for the framework. The constructor copies the configuration
 * stream into memory and stores it in RuntimeRepository, keeping the stub in params for
 * RemoteConfigService. getItems merges the built-in name-to-class registrations with those of the
 * subclass's service providers, orders the names by priority, and instantiates each class. Before
 * returning them, it fills container delegables with settings stores, provider parts and
 * provider-supplied services.
 */
package sdk.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.zenrivio.android.security.ObfuscatedString;
import com.zenrivio.android.utils.ReflectionUtils;
import com.zenrivio.android.utils.RuntimeRepository;

import app.component.ComponentManagerImpl;
import app.schedule.ScheduleManagerImpl;
import app.diagnostics.AppLogger;
import framework.Delegable;
import framework.DelegableResolver;
import inflater.Inflater;
import providers.ProviderCache;
import providers.ProviderComponent;
import providers.ProviderHub;
import providers.ProviderProfile;
import settings.MemorySettings;
import settings.StorageFactory;
import settings.StorageManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class SdkBuilder implements DelegableResolver {

    public final Context context;

    public final Bundle params = new Bundle();

    public SdkBuilder(Context context, InputStream is) {
        this.context = context.getApplicationContext();

        is = copyStream(is);

        RuntimeRepository.Stub in = RuntimeRepository.getInstance().add2(is);
        params.putParcelable("in", in);
    }

    public static InputStream copyStream(InputStream is) {
        InputStream in = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(8);
            byte buffer[] = new byte[512];
            int read;

            // For a non-empty buffer, read returns -1 at the end of the stream rather than 0, so
            // the loop stops only at the end or on an exception.
            while ((read = is.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in = new ByteArrayInputStream(out.toByteArray());
        } catch (Exception ex) {
            // Any read failure is logged, and null is returned instead of a partial copy.
            AppLogger.logException("BaseSDKBuilder", "clone()", ex);
        }

        return in;
    }

    @Override
    public Collection<Object> getItems() {
        Map<String, Class<? extends Delegable>> items = new HashMap<String, Class<? extends Delegable>>();
        registerServices(items);

        for (ServiceProvider provider : getServiceProviders()) {
            for (Pair<String, Class<? extends Delegable>> pair : provider.getRegistrations()) {
                // A name new to the map is added; the same name with a different class is settled
                // by selectServiceClass, and an identical class leaves the entry as it is.
                if (items.get(pair.first) == null) {
                    items.put(pair.first, pair.second);
                } else if (items.get(pair.first) != pair.second) {
                    items.put(pair.first, selectServiceClass(pair.first, items.get(pair.first), pair.second));
                }
            }
        }

        // sort names by priority.
        List<String> names = new LinkedList<String>(items.keySet());
        // Sorts by descending priority: storage 2000, mfe.qogir 1500, provider 1000, unlisted
        // names such as schedule and network 0, and component -2000, so storage is created first
        // and component last; ties keep the unspecified HashMap key order.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return getPriority(rhs) - getPriority(lhs);
            }
        });

        Collection<Object> collection = new ArrayList<Object>(4);
        for (String name : names) {
            Delegable delegable = createService2(items.get(name));
            // Classes that fail to instantiate yield null and are left out rather than stopping
            // the build.
            if (delegable != null) {
                configureDelegable(delegable);
                collection.add(delegable);
            }
        }

        return collection;
    }

    @Override
    public String resolveDelegableName(String service) {
        // No name is remapped; every lookup gets null.
        return null;
    }

    /**
     * Subclasses can override this to add or replace built-in entries; provider registrations are
     * merged on top of these in getItems.
     */
    public void registerServices(Map<String, Class<? extends Delegable>> services) {
        services.put("mfe.storage", StorageManagerImpl.class);
        services.put("mfe.provider", ProviderComponent.class);
        services.put("mfe.qogir", RemoteConfigService.class);
        services.put("mfe.component", ComponentManagerImpl.class);
        services.put("mfe.schedule", ScheduleManagerImpl.class);
    }

    public abstract Collection<ServiceProvider> getServiceProviders();

    public int getPriority(String name) {
        if ("mfe.storage".equals(name)) {
            return 2000;
        }

        if ("mfe.qogir".equals(name)) {
            return 1500;
        }

        if ("mfe.provider".equals(name)) {
            return 1000;
        }

        if ("mfe.component".equals(name)) {
            return -2000;
        }

        return 0;
    }

    public Delegable createService2(Class<? extends Delegable> clz) {
        if (RemoteConfigService.class == clz) {
            // RemoteConfigService needs the stub the constructor saved in params, so it cannot use
            // the one-argument reflective construction below.
            return new RemoteConfigService(context, (RuntimeRepository.Stub) params.getParcelable(new ObfuscatedString("in").decode()));
        }

        try {
            // Every other class must have a constructor taking only a Context; otherwise the
            // exception is logged and null is returned.
            return ReflectionUtils.newInstance(clz, new Class[]{Context.class}, context);
        } catch (Exception ex) {
            AppLogger.logException("BaseSDKBuilder", "createService()", ex);
        }

        return null;
    }

    public void configureDelegable(Delegable delegable) {
        // Only Inflater.Container delegables are filled; all others are returned untouched.
        if (delegable instanceof Inflater.Container) {
            // for settings.
            if (delegable instanceof StorageFactory) {
                ((Inflater.Container) delegable).add(new MemorySettings(context, "mfe.qogir"));
                ((Inflater.Container) delegable).add(new MemorySettings(context, "provider.product"));
                ((Inflater.Container) delegable).add(new MemorySettings(context, "provider.device"));
                ((Inflater.Container) delegable).add(new MemorySettings(context, "provider.user"));
            } else if (delegable instanceof ProviderHub) {
                ((Inflater.Container) delegable).add(new ProviderFacade(context));
                ((Inflater.Container) delegable).add(new ProviderProfile(context));
                ((Inflater.Container) delegable).add(new ProviderCache(context));
            }

            // Provider services are keyed by the delegable's name: with DefaultSdkBuilder, the
            // container named "mfe.storage" also receives a LicenseStore and a LicenseSource, and
            // "mfe.component" receives a VpnFacade.
            for (ServiceProvider provider : getServiceProviders()) {
                Collection<Object> services = provider.getServices(delegable.getName());
                for (Object src : services)
                    ((Inflater.Container) delegable).add(src);
            }
        }
    }

    public Class<? extends Delegable> selectServiceClass(String name, Class<? extends Delegable> clz1, Class<? extends Delegable> clz2) {
        // Keeps the more specific class: if clz2 extends clz1, clz2 wins, while for unrelated
        // classes, or when clz1 extends clz2, the registered clz1 stays.
        if (clz1.isAssignableFrom(clz2)) {
            return clz2;
        }

        return clz1;
    }
}
