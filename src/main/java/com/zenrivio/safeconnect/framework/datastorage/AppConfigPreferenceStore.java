package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;

/**
 * <p>
 * Stores individual variables of the application</p>
 */
public class AppConfigPreferenceStore extends EncryptedPreferenceStore {


    private final static String APP_CONFIG_VERSION_NAME = "VersionName";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed store.
     */
    public static volatile AppConfigPreferenceStore instance;
    public static Context appContext;

    /**
     * The context comes from the static appContext, so getInstance must assign it first.
     * Constructing directly beforehand passes a null context.
     */
    public AppConfigPreferenceStore() {
        super("MSCAndroidAppConfig", appContext);
    }

    /**
     * To use the singleton pattern, the client should call getInstance() to
     * fetch the singleton reference and supply a context. Only the first
     * context supplied is kept.
     *
     * @param context to get shared preferences
     * @return the singleton instance
     */
    public static AppConfigPreferenceStore getInstance(Context context) {
        // This must run before the construction below, because the constructor reads appContext.
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null){
            synchronized (AppConfigPreferenceStore.class) {
                if (instance == null){
                    instance = new AppConfigPreferenceStore();
                }
            }
        }
        return instance;
    }

    public void setVersionName(String value) {
        putString(APP_CONFIG_VERSION_NAME, value);
    }

    public String getVersionName() {
        return getString(APP_CONFIG_VERSION_NAME, "");
    }

}
