package com.zenrivio.safeconnect.framework;

import com.zenrivio.android.sollatro.SollaTroManagerDelegate;
import com.zenrivio.safeconnect.framework.datastorage.AppConfigPreferenceStore;
import com.zenrivio.safeconnect.framework.datastorage.ConfigManager;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.lang.reflect.Field;

import app.component.ComponentManagerDelegate;
import framework.Framework;
import settings.StorageManagerDelegate;

/**
 * Robolectric keeps static fields between tests while each test gets a new Application: this clears the
 * framework's and the stores' singletons so a test starts from a fresh process state.
 */
public final class AppStatics {

    private AppStatics() {
    }

    public static void reset() throws Exception {
        Framework.instance = null;
        StorageManagerDelegate.instance = null;
        ComponentManagerDelegate.instance = null;
        SollaTroManagerDelegate.sharedDelegate = null;
        PolicyPreferenceStore.instance = null;
        PolicyPreferenceStore.appContext = null;
        AppConfigPreferenceStore.instance = null;
        AppConfigPreferenceStore.appContext = null;
        Field f = ConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
