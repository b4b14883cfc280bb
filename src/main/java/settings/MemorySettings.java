/*
 * Keeps settings in an in-process map. Reads go through getValue under the map's lock and coerce
 * the stored object to the requested type, falling back to parsing its text. Writes come from
 * MemoryEditor, whose batch is merged by applyEntries and then announced to listeners.
 */
package settings;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import java.util.HashMap;
import java.util.Map;

public class MemorySettings extends BaseSettings {
    public final Map<String, Object> cache = new HashMap<>();

    public MemorySettings(Context context, String name) {
        super(context, name);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = getValue(key);
        if (value != null) {
            try {
                return (Boolean)value;
            }
            catch (ClassCastException ex) {
                // Non-Boolean values are read from their text, so "true" gives true while an
                // Integer 1 gives false.
                return Boolean.parseBoolean(value.toString());
            }
        }

        return defValue;
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = getValue(key);
        // Any stored type is returned via toString, e.g. a Long 7 gives "7".
        return (value != null) ? value.toString() : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = getValue(key);
        if (value != null) {
            try {
                return (Long)value;
            }
            catch (ClassCastException ex) {
                // For example, an Integer 5 fails the cast and parses to 5L; text like "abc" is
                // logged and the default is returned.
                try {
                    return Long.parseLong(value.toString());
                }
                catch (NumberFormatException exx) {
                    CompositeLogTree.INSTANCE.debugWithThrowable("MemorySettings", exx, "getLong(" + key + ") = " + value);
                }
            }
        }

        return defValue;
    }

    @Override
    public boolean contains(String key) {
        synchronized (cache) {
            return cache.containsKey(key);
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = getValue(key);
        if (value != null) {
            try {
                return (Integer) value;
            } catch (ClassCastException ex) {
                try {
                    return Integer.parseInt(value.toString());
                } catch (NumberFormatException exx) {
                    CompositeLogTree.INSTANCE.debugWithThrowable("MemorySettings", exx, "getInt(" + key + ") = " + value);
                }
            }
        }

        return defValue;
    }

    @Override
    public Editor edit() {
        return new MemoryEditor();
    }

    /**
     * The sync flag has no effect here, so commit and apply behave alike and both report success.
     * Listeners are told about every key in the batch, removals included.
     */
    public boolean applyChanges(final boolean clear, final Map<String, Object> changes, boolean sync) {
        applyEntries(clear, changes);
        notifyListeners(changes.keySet());
        return true;
    }

    public void applyEntries(boolean clear, Map<String, Object> changes) {
        synchronized (cache) {
            // Clearing first lets one batch both wipe the store and supply its new entries.
            if (clear) {
                cache.clear();
            }

            for (Map.Entry<String, Object> item : changes.entrySet()) {
                String key = item.getKey();
                Object value = item.getValue();
                if (value == null) {
                    cache.remove(key);
                }
                else {
                    cache.put(key, value);
                }
            }
        }
    }

    public Object getValue(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * Editor whose batches land in the enclosing store's map.
     */
    public final class MemoryEditor extends BaseEditor {
        @Override
        public Settings getSettings() {
            return MemorySettings.this;
        }

        @Override
        public boolean applyChanges(final boolean clear, final Map<String, Object> changes, boolean sync) {
            return MemorySettings.this.applyChanges(clear, changes, sync);
        }
    }
}
