package com.zenrivio.csp.internal.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static final String PREFS = "csp_core_prefs";
    private static final String KEY_FIRST_DATA_COLLECTION = "first_data_collection_trigger";

    private SharedPrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFirstDataCollectionTiggerTask(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_DATA_COLLECTION, true);
    }

    public static void setIsFirstDataCollectionTriggerTask(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_DATA_COLLECTION, false).apply();
    }
}
