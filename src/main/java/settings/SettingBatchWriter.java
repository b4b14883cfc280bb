/*
 * Writes typed settings values, described by string keys, into named stores. One editor is cached
 * per store name, so all writes for a store go into a single batch. Keys take the form field@type
 * in writeBatch and field@storage@type in writeEntry, where the type is a one-letter code. Nothing
 * is saved until flush commits the cached editors. Store names are resolved through
 * StorageManagerDelegate, and a parse or JSON error on one entry is logged without stopping the
 * rest.
 */
package settings;

import android.content.Context;
import android.text.TextUtils;

import com.zenrivio.android.debug.CompositeLogTree;

import config.ConfigData;

import settings.Settings.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class SettingBatchWriter {
    public final Context appContext;
    public final HashMap<String, Editor> editors = new HashMap<>();

    public SettingBatchWriter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only a single-letter type counts, and it is uppercased, so "l" gives 'L'; null, empty or
     * longer strings such as "long" give 'S'.
     */
    public static char typeCode(final String type) {
        char code = 'S';
        if (type != null && 1 == type.length()) {
            code = Character.toUpperCase(type.charAt(0));
        }
        return code;
    }

    public static String writeValue(Editor editor, String field, char typeCode, String value) throws Exception {
        // The previous value is read as text before the write is queued, and it is returned to the
        // caller. A parse failure, such as "abc" for 'I', throws before anything is queued for the
        // field.
        String oldValue = editor.getSettings().getString(field, null);
        if (value == null) {
            editor.remove(field);
        }
        else switch (typeCode) {
            case 'L':
                editor.putLong(field, Long.parseLong(value));
                break;
            case 'I':
                editor.putInt(field, Integer.parseInt(value));
                break;
            case 'B':
                editor.putBoolean(field, Boolean.parseBoolean(value));
                break;
            case 'F':
                editor.putFloat(field, Float.parseFloat(value));
                break;
            case 'S':
            default:
                editor.putString(field, value);
                break;
        }

        return oldValue;
    }

    public static void writeBatch(Editor editor, ConfigData config, boolean force) {
        for (String key : config.keys()) {
            String[] data = key.split("@");
            // String.split drops trailing empty strings, so a key of just "@" yields no parts and
            // is skipped.
            if (data.length <= 0) {
                continue;
            }

            // don't override other component's setting
            if (!force && editor.getSettings().contains(data[0])) {
                continue;
            }

            try {
                char typeCode = typeCode(data.length > 1 ? data[1] : null);
                writeValue(editor, data[0], typeCode, config.getString(key, null));
            }
            catch (Exception ex) {
                CompositeLogTree.INSTANCE.warnWithThrowable("SettingBatchWriter", ex, key);
            }
        }
    }

    public void flush() {
        for (Editor editor : editors.values()) {
            editor.commit();
        }
    }

    /**
     * A store name seen for the first time is looked up through a new StorageManagerDelegate. The
     * editor is cached only when the item is a Settings; otherwise null is returned and writeEntry
     * skips the entry.
     */
    public final Editor getEditor(String key) {
        Editor editor = editors.get(key);
        if (editor == null) {
            StorageManagerDelegate delegate = new StorageManagerDelegate(appContext);
            StorageItem item = delegate.getStorage(key);
            if (item != null && item instanceof Settings) {
                editor = ((Settings)item).edit();
                editors.put(key, editor);
            }
        }

        return editor;
    }

    public final Editor editorFor(StorageItem item) {
        Editor editor = editors.get(item.getName());
        if (editor == null && item instanceof Settings) {
            editor = ((Settings)item).edit();
            editors.put(item.getName(), editor);
        }

        return editor;
    }

    public final void writeEntry(String key, String value, String defName, JSONObject trxn) throws Exception {
        String[] split = key.split("@");
        String field = split[0];
        String storage = (split.length > 1) ? split[1] : defName;
        // A field starting with _json_ carries a JSON object whose own keys are written
        // recursively, with this entry's storage as their default. For example, key "_json_@app"
        // writes each inner key into store app unless that key names its own store.
        if (field.startsWith("_json_")) {
            writeJson(new JSONObject(value), storage, trxn);
        }
        else if (!TextUtils.isEmpty(storage)) {
            Editor editor = getEditor(storage);
            if (editor != null) {
                char type = typeCode(split.length > 2 ? split[2] : null);
                Object oldValue = writeValue(editor, field, type, value);
                if (trxn != null) {
                    // Records the previous value under the full key, using JSONObject.NULL when
                    // there was none, so the caller gets the prior state of each written entry.
                    trxn.put(key, (oldValue == null) ? JSONObject.NULL : oldValue);
                }
            }
        }
    }

    public void writeMap(Map<String, String> map, String defName) {
        for (Map.Entry<String, String> item : map.entrySet()) {
            try {
                writeEntry(item.getKey(), item.getValue(), defName, null);
            }
            catch (Exception ex) {
                CompositeLogTree.INSTANCE.warnWithThrowable("SettingBatchWriter", ex, item.getKey());
            }
        }
    }

    public void writeConfig(StorageItem item, ConfigData config, boolean force) {
        Editor editor = editorFor(item);
        if (editor != null) {
            writeBatch(editor, config, force);
        }
    }

    public void writeJson(JSONObject json, String defName, JSONObject trxn) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            try {
                // A JSON null becomes a null value, which writeValue turns into a removal.
                String strValue = !JSONObject.NULL.equals(value) ? String.valueOf(value) : null;
                writeEntry(key, strValue, defName, trxn);
            } catch (Exception ex) {
                CompositeLogTree.INSTANCE.warnWithThrowable("SettingBatchWriter", ex, key);
            }
        }
    }
}
