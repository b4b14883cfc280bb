/*
 * Reads and writes the selected environment name under one key in a private SharedPreferences
 * file.
 */
package com.zenrivio.csp.internal.base.environment;

import android.content.Context;

/**
 * The service environment the client talks to; "." is the production one.
 */
public class CspEnvironmentStore {

    private static final String PREFS = "csp_environment";
    private static final String KEY_ENV = "environment";
    private final Context mContext;

    public CspEnvironmentStore(Context context) {
        mContext = context;
    }

    public String getEnvironment() {
        // Falls back to "." when no environment was ever set.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ENV, ".");
    }

    public boolean setEnvironment(String environment) {
        // commit writes synchronously and returns whether the value reached storage.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ENV, environment).commit();
    }
}
