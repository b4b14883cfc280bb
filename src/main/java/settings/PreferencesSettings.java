/*
 * Adapts an Android SharedPreferences file to the Settings interface. Reads try the typed getter
 * first; when the stored value has another type, they fall back to reading and parsing it as text.
 * Writes go through PreferencesEditor straight to a SharedPreferences.Editor. The instance
 * registers itself as a change listener on construction and forwards each changed key to
 * notifyListener.
 */
package settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSettings extends BaseSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedPreferences preferences;

    public PreferencesSettings(Context context, String name) {
        // Mode 0 opens the preferences file named after the store in private mode.
        this(context, name, context.getSharedPreferences(name, 0));
    }

    public PreferencesSettings(Context context, String name, SharedPreferences preferences) {
        super(context, name);
        this.preferences = preferences;
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        }
        catch (ClassCastException ex) {
            // Reached when the key holds a non-boolean; if it holds a string, e.g. "true", that
            // text is parsed.
            String value = preferences.getString(key, String.valueOf(defValue));
            return Boolean.parseBoolean(value);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        try {
            return preferences.getString(key, defValue);
        }
        catch (ClassCastException ex) {
            // A non-string value is converted from the map of all entries, e.g. an int 3 gives
            // "3".
            Object value = preferences.getAll().get(key);
            return String.valueOf(value);
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        try {
            return preferences.getLong(key, defValue);
        }
        catch (ClassCastException ex) {
        }

        // Falls back to a value stored as text, e.g. "42" gives 42. If the stored value is neither
        // a long nor a string, for instance an int, the catch below lets the default be returned.
        try {
            String value = preferences.getString(key, String.valueOf(defValue));
            return Long.parseLong(value);
        }
        catch (Exception ex) {
        }

        return defValue;
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public void finalize() throws Throwable {
        // Unregisters the change listener when this object is collected.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.finalize();
    }

    @Override
    public int getInt(String key, int defValue) {
        try {
            return preferences.getInt(key, defValue);
        }
        catch (ClassCastException ex) {
        }

        try {
            String value = preferences.getString(key, String.valueOf(defValue));
            return Integer.parseInt(value);
        }
        catch (Exception ex) {
        }

        return defValue;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public Editor edit() {
        // Each call opens a new SharedPreferences.Editor; nothing is written until commit or apply
        // is called on the returned wrapper.
        return new PreferencesEditor(preferences.edit());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyListener(key);
    }

    /**
     * Thin wrapper forwarding each call to one SharedPreferences.Editor. commit writes
     * synchronously and reports success, while apply writes in the background. getSettings gives
     * SettingBatchWriter access to the current values.
     */
    public class PreferencesEditor implements Editor {
        public final SharedPreferences.Editor editor;

        public PreferencesEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public Settings getSettings() {
            return PreferencesSettings.this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
