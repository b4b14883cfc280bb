/*
 * Keeps a registry of delegables by name and runs a one-time startup tracked by state: 0 before
 * start, 1 while configuration items are added, 2 while delegables are initialized, and 3 when
 * done. Items arrive through addItem3, either directly, from a resolver's items, or from inflated
 * resources whose tags createView turns into objects. During state 2 a shared
 * DependencyInitializer makes findDelegable initialize whatever it returns, so one delegable's
 * initialize3 can pull in its dependencies first. waitInitialization blocks on lock until state 3,
 * and registered listeners are then called.
 */
package framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.framework.EventPostponer;

import util.ObjectCache;
import util.ObserverList;

import inflater.Inflater;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Framework which manages delegables
 */
public final class Framework implements Inflater.ViewFactory<Object>, Inflater.Callback<Object> {

    public interface InitializedListener {

        void onInitialized();

    }

    /**
     * Lets each delegable succeed at initialization at most once. Both sets are guarded by this
     * object's monitor, but initialize3 runs outside it, so nested lookups from the same call
     * chain or another thread can still enter.
     */
    public static class DependencyInitializer {

        public final Set<Delegable> initialized = new HashSet<>();
        public final Set<Delegable> inProgress = new HashSet<>();

        public void initializeDelegable(Delegable delegable) {
            synchronized (this) {
                if (initialized.contains(delegable)) {
                    return;
                }

                // A delegable already in progress means a cycle: A's initialize3 finds B, and B's
                // finds A. The inner call returns at once, so B receives an A that is not yet
                // initialized.
                if (inProgress.contains(delegable)) {
                    CompositeLogTree.INSTANCE.warnWithThrowable(TAG, new Exception("Stack"),
                            "Recursive dependency detected: " + delegable.getName());
                    return;
                }

                inProgress.add(delegable);
            }

            boolean success = false;
            try {
                CompositeLogTree.INSTANCE.warn(TAG, "Initializing: " + delegable.getName());
                delegable.initialize3();
                success = true;
            } catch (Throwable e) {
                CompositeLogTree.INSTANCE.warnWithThrowable(TAG, e,
                        "Caught exception when initializing: " + delegable.getName());
            }

            // After a failure the delegable leaves inProgress without entering initialized, so a
            // later findDelegable during state 2 tries it again.
            synchronized (this) {
                inProgress.remove(delegable);

                if (success) {
                    initialized.add(delegable);
                }
            }
        }

        public void initializeAll(Collection<Delegable> candidates) {
            for (Delegable d : candidates) {
                this.initializeDelegable(d);
            }
        }
    }

    private static final String TAG = "Framework";

    /**
     * getInstance checks this twice; volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Framework instance = null;

    public final Object lock = new Object();
    public final Context appContext;
    /**
     * addDelegable keeps the name map and the delegables list in step under lock.
     */
    public final Map<String, Delegable> delegablesByName = new HashMap<>();
    public final ObserverList<Delegable> delegables = new ObjectCache<>();
    public final ObserverList<InitializedListener> listeners = new ObjectCache<>();
    public final LinkedList<DelegableResolver> resolvers = new LinkedList<>();
    public volatile int state = 0;
    /**
     * Non-null only while state is 2; findDelegable uses it to initialize what it returns.
     */
    public DependencyInitializer dependencyInitializer = null;

    @SuppressLint("NewApi")
    public static void dumpPermissionsSafely(Context ctx) {
        final CompositeLogTree log = CompositeLogTree.INSTANCE;
        try {
            dumpPermissions(ctx);
        } catch (Exception e) {
            log.warnWithThrowable(TAG, e, "dumpPermissions");
        }
    }

    @TargetApi(16)
    public static void dumpPermissions(Context ctx) throws Exception {
        final PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
        // A permission counts as granted when the REQUESTED_PERMISSION_GRANTED bit is set in the
        // flags entry at the same index. requestedPermissions is null when nothing is requested,
        // and the resulting exception is caught by dumpPermissionsSafely.
        for (int i = 0; i < pi.requestedPermissions.length; ++i) {
            CompositeLogTree.INSTANCE.debug(TAG, pi.requestedPermissions[i] + " = " + (0 == (pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) ? "Denied" : "Granted"));
        }
    }

    /**
     * Get singleton instance. Make sure to call {@link #initialize2(Object...)} before
     * using the instance.
     *
     * @param context a context
     * @return framework instance
     */
    public static Framework getInstance(Context context) {
        if (null == instance) {
            synchronized (Framework.class) {
                // Only the first call's context is used; the context passed on later calls is
                // ignored.
                if (null == instance) {
                    instance = new Framework(context);
                }
            }
        }

        return instance;
    }

    public Framework(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Object createView(String name, Context context, AttributeSet attrs) {
        // The three container tag names resolve to the framework itself. Any other tag is looked
        // up as a delegable, and during state 2 that lookup also initializes it.
        if (name.equals("service") || name.equals("builder") || name.equals("observer")) {
            return this;
        }

        return findDelegable(name);
    }

    @Override
    public void addItem3(Object item) {
        if (item instanceof DelegableResolver) {
            addResolver((DelegableResolver) item);
        } else if (item instanceof Integer) {
            // An Integer is treated as a resource id and inflated with this framework as the view
            // factory.
            inflateItems((Integer) item);
        } else if (item instanceof Delegable) {
            addDelegable((Delegable) item);
        } else if (item instanceof InitializedListener) {
            registerInitializedListener((InitializedListener) item);
        } else {
            CompositeLogTree.INSTANCE.warn(TAG, "addItem() doesn't support " + item.getClass());
        }
    }

    @Override
    public void onFinished() {
        // do nothing
    }

    /**
     * Initialize the framework, could only be called once
     *
     * @param services service configuration instances
     */
    public void initialize2(Object... services) {
        synchronized (this.lock) {
            // Only the first call proceeds. A later or concurrent call logs and returns without
            // waiting, so a caller that needs the finished state uses waitInitialization.
            if (state != 0) {
                CompositeLogTree.INSTANCE.warn(TAG, "initialize() conflicting, mState = " + state);
                return;
            }
            state = 1;
        }

        dumpPermissionsSafely(appContext);

        // Items are added outside the lock while state is 1. Resolvers added here stay in effect
        // for lookups until cleanup.
        for (Object service : services) {
            addItem3(service);
        }
        DependencyInitializer initializer;
        synchronized (this.lock) {
            state = 2;
            lock.notifyAll();
            // The initializer is published under lock so that findDelegable calls made from inside
            // initialize3 see it.
            initializer = dependencyInitializer = new DependencyInitializer();
        }

        // Only delegables in this snapshot are initialized in bulk. One added later is initialized
        // only if findDelegable returns it before state reaches 3.
        initializer.initializeAll(delegables.snapshot());

        CompositeLogTree.INSTANCE.debug(TAG, "Initialized");

        // Cleanup
        Collection<InitializedListener> initListeners;
        synchronized (this.lock) {
            state = 3;
            lock.notifyAll();
            // Resolvers are cleared here, so after state 3 findDelegable matches only names that
            // are registered directly.
            resolvers.clear();
            dependencyInitializer = null;
            // The snapshot is taken under the same lock that sets state 3. A listener registered
            // concurrently is therefore either in this snapshot or sees state 3 and is called
            // directly, never both.
            initListeners = listeners.snapshot();
        }

        // Dispatch initialized event
        for (InitializedListener initListener : initListeners) {
            initListener.onInitialized();
        }

        FrameworkPreferences preferences = FrameworkPreferences.getInstance(appContext);
        if (preferences.isEventPostponerEnabled()) {
            CompositeLogTree.INSTANCE.debug(TAG, "PostPoner enabled");
            EventPostponer.dispatchPostponed(appContext);
        }

    }

    /**
     * Wait for initialization, this will block the execution until the framework initialized
     */
    public void waitInitialization() {
        // Fast path: reads the volatile state without taking the lock.
        if (3 == this.state) {
            return;
        }
        synchronized (this.lock) {
            // Loops because wait also returns on the state 2 notification or spuriously. An
            // interrupt is logged and the wait resumes.
            while (3 != this.state) {
                CompositeLogTree.INSTANCE.debug(TAG, "waitInitialization: current = " + state);

                try {
                    this.lock.wait();
                } catch (Exception e) {
                    CompositeLogTree.INSTANCE.debugWithThrowable(TAG, e, "waitInitialization");
                }
            }
        }
    }

    /**
     * Check to see if framework is initialized or not
     *
     * @return true to indicate initialization is complete and ready for use, false indicate initialization is in progress
     */
    public boolean isInitialized() {
        if (3 == this.state) {
            return true;
        }
        synchronized (this.lock) {
            return 3 == this.state;
        }
    }

    /**
     * Adds an observer to receive initialization notification.
     *
     * @param observer The observer to receive initialization notification.
     */
    public void registerInitializedListener(InitializedListener observer) {
        synchronized (lock) {
            // The listener is stored even when state is already 3; in that case it is also called
            // once, directly and outside the lock.
            this.listeners.add(observer);
            if (3 != state) {
                return;
            }
        }

        observer.onInitialized();
    }

    public Delegable addDelegable(Delegable service) {
        Delegable previous = null;
        synchronized (this.lock) {
            // Example: registering X under "net" while Y holds that name returns Y and swaps Y for
            // X in the list. Registering the same X again returns null and changes nothing. A
            // brand-new name also returns null.
            previous = delegablesByName.put(service.getName(), service);
            if (previous != service) {
                if (null != previous) {
                    this.delegables.replace(previous, service);
                } else {
                    this.delegables.add(service);
                }
            }

            else {
                return null;
            }
        }

        return previous;
    }

    public Delegable findDelegable(String name) {
        Delegable delegable = null;
        DependencyInitializer initializer = null;

        synchronized (this.lock) {
            delegable = this.delegablesByName.get(name);
            if (null == delegable) {
                // Resolvers are tried newest first because addResolver uses addFirst. A resolver
                // that returns null is skipped, and the first real name that is registered wins.
                // For example, a resolver mapping "net" to "network" makes findDelegable("net")
                // return the delegable stored under "network".
                for (DelegableResolver resolver : this.resolvers) {
                    String realName = resolver.resolveDelegableName(name);
                    if (null == realName) {
                        continue;
                    }

                    delegable = this.delegablesByName.get(realName);
                    if (null != delegable) {
                        break;
                    }
                }
            }

            initializer = this.dependencyInitializer;
        }

        // Initialization runs outside lock so that the delegable's own initialize3 can call
        // findDelegable again.
        if (null != initializer && null != delegable) {
            initializer.initializeDelegable(delegable);
        }

        return delegable;
    }

    public final void inflateItems(int resId) {
        try {
            Inflater<Object> pi = new Inflater<Object>(this.appContext);
            pi.setFactory(this);
            // The callback passed here discards both of its events.
            pi.inflate(resId, new Inflater.Callback<Object>() {
                @Override
                public void onFinished() {
                    // do nothing
                }

                @Override
                public void addItem3(Object item) {
                    // do nothing
                }
            }, true);
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable(TAG, e, "Inflating...");
        }
    }

    public final void addResolver(DelegableResolver resolver) {
        synchronized (this.lock) {
            this.resolvers.addFirst(resolver);
        }

        // The resolver is registered before its items are added, so a resource id among those
        // items is already inflated with lookups through it.
        for (Object item : resolver.getItems()) {
            addItem3(item);
        }
    }

}
