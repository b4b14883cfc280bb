/*
 * Reads and writes boolean and string values in one private SharedPreferences file for the logger
 * module. A null context is ignored throughout: the setters do nothing and the getters return the
 * caller's default.
 */
package com.zenrivio.csp.libs.logger;

import android.content.Context;
import android.content.SharedPreferences;

public class LoggerSharedPrefs {

	private final static String SHARED_PREF_NAME = "CspLoggerModule";

	public static void setBooleanValue(final Context context, final String key, final boolean value) {
		if (context == null) {
			return;
		}

		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// commit persists the change synchronously on the calling thread before this method
		// returns.
		pref.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	public static String getValue(final Context context, final String key, final String defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// getString returns defaultValue when the key was never written, which is where LogUtils
		// gets its fallback file name.
		return pref.getString(key, defaultValue);
	}

	public static void setStringValue(final Context context, final String key, final String value) {
		if (context == null) {
			return;
		}
		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}
}
