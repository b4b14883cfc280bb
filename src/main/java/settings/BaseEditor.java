/*
 * Buffers typed writes in a map and hands the whole batch to a subclass on commit or apply. Each
 * put and remove stores into values under its lock. commitChanges then copies and empties that
 * buffer before calling applyChanges, so the subclass decides how the batch is stored.
 */
package settings;

import settings.Settings.Editor;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEditor implements Editor {
    /**
     * Pending changes keyed by setting name. A null value marks a removal, which
     * MemorySettings.applyEntries turns into removing the key.
     */
    public final Map<String, Object> values = new HashMap<>();
    /**
     * When true, the next batch reaches applyChanges with clear set, and the flag is reset to
     * false as the batch is taken.
     */
    public boolean dirty = false;

    @Override
    public Editor putBoolean(String key, boolean value) {
        synchronized (values) {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public Editor putString(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        synchronized (values) {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        synchronized (values) {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        synchronized (values) {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public Editor remove(String key) {
        synchronized (values) {
            values.put(key, null);
        }
        return this;
    }

    @Override
    public void apply() {
        commitChanges(false);
    }

    @Override
    public boolean commit() {
        return commitChanges(true);
    }

    public abstract boolean applyChanges(boolean clear, Map<String, Object> changes, boolean sync);

    public final boolean commitChanges(boolean sync) {
        final boolean clear;
        final Map<String, Object> changes;

        synchronized (values) {
            if (dirty == false && values.isEmpty()) {
                return true;
            }
            clear = dirty;
            dirty = false;
            // Copying and then clearing under the lock means puts that arrive while applyChanges
            // runs go into the next batch.
            changes = new HashMap<String, Object>(values);
            values.clear();
        }

        return applyChanges(clear, changes, sync);
    }
}
