/*
 * Forwards storage lookups to the factory the framework registers under "mfe.storage", caching the
 * first one found in a static field shared by all instances. When none is found, it logs a
 * warning, and each lookup returns a new PreferencesSettings for the requested name.
 */
package settings;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.Framework;

public final class StorageManagerDelegate implements StorageFactory {
    public static volatile StorageFactory instance;
    public Context context;
    public StorageFactory delegate;

    public StorageManagerDelegate(Context context) {
        delegate = instance;
        if (null == delegate) {
            Framework framework = Framework.getInstance(context);
            delegate = (StorageFactory)framework.findDelegable("mfe.storage");
            if (null == delegate) {
                CompositeLogTree.INSTANCE.warn("StorageManagerDelegate", "Implementation not found.");
                // The context is kept only in this fallback, since getStorage needs it only to
                // build the preferences stores.
                this.context = context.getApplicationContext();
            }
            else {
                instance = delegate;
            }
        }
    }

    @Override
    public StorageItem getStorage(String name) {
        if (null != delegate) {
            return delegate.getStorage(name);
        }

        CompositeLogTree.INSTANCE.warn("StorageManagerDelegate", "Returning dummy storage(" + name + ")");
        return new PreferencesSettings(context, name);
    }
}
