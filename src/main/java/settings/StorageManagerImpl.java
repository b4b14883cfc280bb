/*
 * Registry of storage items keyed by name, serving lookups for the "mfe.storage" delegable. Items
 * arrive through addItem, singly or from a provider, and unknown names get a preferences store on
 * demand. During initialize3 it compares the app's version code with the one last stored; on a
 * change, it upgrades each registered item before saving the new version.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.BaseDelegable;

import inflater.Inflater;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class StorageManagerImpl extends BaseDelegable implements
        StorageFactory, Inflater.Listener<Object> {

    /**
     * Thread-safe map; getStorage relies on its putIfAbsent.
     */
    public final ConcurrentHashMap<String, StorageItem> storages = new ConcurrentHashMap<>();

    public StorageManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void initialize3() {
        try {
            SharedPreferences prefs = getContext().getSharedPreferences("dft_cfg", 0);
            int oldVersion = prefs.getInt("storage_ver", 0);
            int newVersion = getVersionCode();
            // For example, a stored 0, as on first run, against version code 12 upgrades all
            // items. BaseSettings items then write their config defaults without overwriting
            // existing keys.
            if (oldVersion != newVersion) {
                CompositeLogTree.INSTANCE.debug("StorageManagerImpl", "upgrade from " + oldVersion + " to " + newVersion);
                for (StorageItem item : storages.values()) {
                    CompositeLogTree.INSTANCE.debug("StorageManagerImpl", "Upgrading: " + item.getName());
                    item.onUpgrade(oldVersion, newVersion);
                }
                // Saved only after the loop finishes. An exception before this point is logged and
                // leaves the old version stored, so the upgrade runs again the next time
                // initialize3 runs.
                prefs.edit().putInt("storage_ver", newVersion).commit();
            }
        }
        catch (Exception ex) {
            CompositeLogTree.INSTANCE.warnWithThrowable("StorageManagerImpl", ex, "initialize()");
        }
        super.initialize3();
    }

    @Override
    public void addItem(Object item) {
        checkInitialization(false);
        if (item instanceof StorageItemProvider) {
            StorageItemProvider provider = (StorageItemProvider)item;
            Collection<StorageItem> items = provider.getItems(getContext());
            for (StorageItem i : items) {
                addStorage(i);
            }
        }
        else if (item instanceof StorageItem) {
            addStorage((StorageItem)item);
        }
        else {
            CompositeLogTree.INSTANCE.warn("StorageManagerImpl", "addItem() doesn't support " + item.getClass());
        }
    }

    @Override
    public StorageItem getStorage(String name) {
        checkInitialization(true);

        StorageItem item = storages.get(name);
        if (item == null) {
            item = new PreferencesSettings(getContext(), name);
            // If another thread stored an item first, that one is used and the new instance is
            // dropped, so all callers share a single item per name.
            StorageItem oldItem = storages.putIfAbsent(name, item);
            if (oldItem != null) {
                item = oldItem;
            }
            else {
                CompositeLogTree.INSTANCE.debug("StorageManagerImpl", "Added un-managed storage(" + name + ")");
            }
        }

        return item;
    }

    @Override
    public String getName() {
        return "mfe.storage";
    }

    @Override
    public void onFinished() {
    }

    public final void addStorage(StorageItem item) {
        StorageItem oldItem;
        // Registering a name twice replaces the earlier item and logs a warning.
        oldItem = storages.put(item.getName(), item);
        if (oldItem == null) {
            CompositeLogTree.INSTANCE.debug("StorageManagerImpl", "Added storage(" + item.getName() + " - " + item + ")");
        }
        else {
            CompositeLogTree.INSTANCE.warn("StorageManagerImpl", "Replaced storage(" + oldItem.getName() + " - " + oldItem + ") with storage(" + item + ")");
        }
    }

    public int getVersionCode() throws Exception {
        Context context = getContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
