/*
 * Persists typed settings in a private SharedPreferences file whose name each subclass passes in.
 * Ints, longs, booleans and doubles are turned into strings, so every scalar goes through
 * putString and getString. When a key derived from the device id is available, string values are
 * encrypted with AESEncryption before the commit and decrypted on read. String sets skip that path
 * and are written as given. The constructor calls loadKey, and because the key fields are static,
 * each construction of any subclass recomputes the one key that all stores share.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import com.zenrivio.safeconnect.framework.encryption.AESEncryption;

import java.util.Set;

/**
 * Stores preference values in Android SharedPreferences, encrypting string values when a key is available
 */
public class EncryptedPreferenceStore {
    /**
     * Static, so every subclass instance shares one key. Null means scalar values are written and
     * read as plain text.
     */
    public static String encryptionKey;
    public static String storedKey;
    /**
     * Name of the SharedPreferences file; each subclass passes its own, so stores do not share
     * entries.
     */
    public String prefsName;
    public Context context;

    /**
     * Subclass constructors pass their static appContext, so it must be set before construction.
     * The key is derived here, before any read or write can happen.
     */
    public EncryptedPreferenceStore(String prefsName, Context context) {
        this.prefsName = prefsName;
        this.context = context;
        loadKey();
    }

    // Derives the encryption key from the device id; without a device id values are stored unencrypted
    public void loadKey() {
        storedKey = DeviceUtils2.getDeviceIdSync(context);
        // A null or empty device id leaves encryptionKey null, which turns off encryption in
        // putString and decryption in getString.
        if (storedKey == null || storedKey.length() == 0) {
            encryptionKey = null;
        } else {
            encryptionKey = DeviceUtils2.xorToHex("U2FmZSBDb25uZWN0IHBvbGljaWVzIGtl", storedKey, context);
        }
    }

    /**
     * Used only by getString, to find entries stored under the Base64 form of a name. putString
     * never writes that form.
     */
    public final String base64Encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public String getString(String name, String defaultValue) {
        String value;
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The plain name is checked first, so if both forms exist, the plain-named entry wins. A
        // name found under neither form returns defaultValue without decrypting.
        if (preferences.contains(name)) {
            value = preferences.getString(name, defaultValue);
        } else if (preferences.contains(base64Encode(name))) {
            value = preferences.getString(base64Encode(name), defaultValue);
        } else {
            return defaultValue;
        }

        // Skips decryption when no key exists or the stored value is null or empty, and returns
        // the value unchanged.
        if (encryptionKey == null || encryptionKey.length() <= 0 || value == null || value.length() <= 0) {
            return value;
        }

        try {
            String decryptedValue = AESEncryption.decryptString(value, encryptionKey);
            return decryptedValue;
        } catch (Exception e) {
            // A value that fails to decrypt, such as one written while no key was available,
            // yields defaultValue rather than the stored text.
            if (LoggerFacade.isLoggable("StorageManager", Log.ERROR)) {
                LoggerFacade.error("StorageManager", "Error in decrypting " + name, e);
            }
            return defaultValue;
        }

    }

    /**
     * Reads sets without any decryption, matching putStringSet, which writes them without
     * encryption.
     */
    public Set<String> getStringSet(String name, Set<String> defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (!preferences.contains(name)) {
            return defaultValue;
        }


        Set<String> sharedPreferencesValue = preferences.getStringSet(name, defaultValue);

      return sharedPreferencesValue;


    }

    public int getInt(String name, int defaultValue) {
        // The default is turned into text before the lookup. For default 5 and a missing key, "5"
        // comes back and parses to 5. Stored text that is not an int, such as "abc", is logged and
        // replaced by the default.
        String rawValue = getString(name, String.valueOf(defaultValue));
        int value;
        try {
            value = Integer.valueOf(rawValue);
        } catch (Exception e) {
            LoggerFacade.error("StorageManager", "error in parsing int pref value " + name, e);
            value = defaultValue;
        }
        return value;
    }

    public long getLong(String name, long defaultValue) {
        // Same path as getInt. A missing key with default 0 yields "0", which parses to 0.
        String rawValue = getString(name, String.valueOf(defaultValue));
        long value;
        try {
            value = Long.valueOf(rawValue);
        } catch (Exception e) {
            LoggerFacade.error("StorageManager", "error in parsing long pref value " + name, e);
            value = defaultValue;
        }
        return value;
    }


    public boolean getBoolean(String name, boolean defaultValue) {
        // Only a case-insensitive "true" gives true. Any other stored text, such as "yes", gives
        // false even when defaultValue is true. A missing key or a failed decryption returns the
        // default text, so the default holds.
        String rawValue = getString(name, defaultValue ? "true" : "false");
        boolean retValue = false;
        if (rawValue.equalsIgnoreCase("true")) {
            retValue = true;
        }
        return retValue;
    }


    public double getDouble(String name, double defaultValue) {
        String rawValue = getString(name, String.valueOf(defaultValue));
        // The boxed default stays in place if parsing fails. A stored "12.5" parses to 12.5.
        Double value = defaultValue;
        try {
            value = Double.valueOf( rawValue);
        } catch (Exception e) {
            LoggerFacade.error("StorageManager", "error in parsing double pref value " + name, e);
        }
        return value;
    }


    public void putString(String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously before returning, so a getString call that follows sees the
        // new value.
        SharedPreferences.Editor editor = preferences.edit();
        if (encryptionKey == null || encryptionKey.length() <= 0) {
            editor.putString(name, value);
            editor.commit();
            return;
        }

        String encryptedValue = value;
        try {
            encryptedValue = AESEncryption.encryptString(value, encryptionKey);
        } catch (Exception e) {

            if (LoggerFacade.isLoggable("StorageManager", Log.ERROR)) {
                LoggerFacade.error("StorageManager", "Error in encrypting " + name, e);
            }
        }

        editor.putString(name, encryptedValue);
        editor.commit();

    }

    public void putInt(String name, int value) {
        putString(name, String.valueOf(value));
    }

    public void putLong(String name, long value) {
        putString(name, String.valueOf(value));
    }

    public void putBoolean(String name, boolean value) {
        putString(name, value ? "true" : "false");
    }

    public void putDouble(String name, double value) {
        putString(name, String.valueOf(value));
    }

    /**
     * Writes the set directly; getStringSet reads it back as stored.
     */
    public void putStringSet(String key,Set<String> value){
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key,value);
        editor.commit();
    }

}
