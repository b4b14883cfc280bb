/*
 * Reads and writes booleans and longs in one private preferences file, opened through the
 * application context so that any Context gives the same file. Writes use apply(), which updates
 * memory at once and writes to disk in the background, so a get right after a put already sees the
 * new value.
 */
package com.zenrivio.bp.messaging.internal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The messaging SDK's own preferences file.
 */
public final class SharedPrefs {
    private static final String FILE = "messaging_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
