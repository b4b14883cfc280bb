/*
 * Typed getters and setters over one private prefs file, "csp_core_prefs". It holds the first
 * data-collection flag, a serialized cookie store and longs under any key. Writes use apply, so
 * they reach memory at once and disk later.
 */
package com.zenrivio.csp.internal.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static final String PREFS = "csp_core_prefs";
    private static final String KEY_FIRST_DATA_COLLECTION = "first_data_collection_trigger";
    private static final String KEY_COOKIE_STORE = "cookie_store";

    private SharedPrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so it reads true until setIsFirstDataCollectionTriggerTask has run once;
     * nothing here sets it back.
     */
    public static boolean isFirstDataCollectionTiggerTask(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_DATA_COLLECTION, true);
    }

    public static void setIsFirstDataCollectionTriggerTask(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_DATA_COLLECTION, false).apply();
    }

    /**
     * Null when no cookie store has been saved.
     */
    public static String getCookieStoreJson(Context context) {
        return prefs(context).getString(KEY_COOKIE_STORE, null);
    }

    public static void updateCookieStoreInPreference(Context context, String cookieStoreJson) {
        prefs(context).edit().putString(KEY_COOKIE_STORE, cookieStoreJson).apply();
    }

    /**
     * These keys share the file with the two fixed keys above. Calling getLong on a key that holds
     * a non-long value throws ClassCastException.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
