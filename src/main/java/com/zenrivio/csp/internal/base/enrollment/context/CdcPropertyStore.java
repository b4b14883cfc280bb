/*
 * Keeps string key-value pairs in one private SharedPreferences file.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

/**
 * Context-data-collection properties, kept in prefs.
 */
public class CdcPropertyStore {

    private static final String PREFS = "csp_cdc_properties";
    private final Context mContext;

    public CdcPropertyStore(Context context) {
        mContext = context;
    }

    public String get(String key) {
        // A missing key returns null.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public boolean set(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, unlike the apply in
        // CspBasicEnrollClient.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
