/*
 * Defines the read, edit and listener contract that settings stores implement. It also defines the
 * Editor, which batches typed writes and removals until commit or apply, and the callback that
 * listeners receive with the changed key.
 */
package settings;

public interface Settings extends StorageItem {
    boolean getBoolean(String key, boolean defValue);
    String getString(String key, String defValue);
    long getLong(String key, long defValue);
    void addListener(SettingListener listener);
    boolean contains(String key);
    int getInt(String key, int defValue);
    Editor edit();

    public interface SettingListener {
        void onSettingChanged(Settings settings, String key);
    }

    public interface Editor {
        Editor putBoolean(String key, boolean value);
        Editor putString(String key, String value);
        Editor putInt(String key, int value);
        Editor putLong(String key, long value);
        Editor putFloat(String key, float value);
        Editor remove(String key);
        Settings getSettings();
        boolean commit();
        void apply();
    }
}
