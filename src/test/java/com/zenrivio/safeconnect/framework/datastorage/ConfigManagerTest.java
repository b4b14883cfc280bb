/*
 * Checks how ConfigManager copies build configuration into PolicyPreferenceStore. On first start
 * everything is loaded, a package id already stored is kept, the same app version skips the load,
 * and a changed version reloads it. Each test resets the statics before and after, so the stores
 * and the manager are rebuilt for Robolectric's new application. The app version is set before the
 * manager is created, because creation is when versions are compared.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zenrivio.safeconnect.framework.AppStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
    }

    private void setAppVersion(String version) {
        // Writes the version name into Robolectric's package info, so the next ConfigManager
        // creation reads it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
    }

    /**
     * Only this singleton is dropped, so the stores and their saved values stay and the next
     * getInstance repeats the startup load against existing data.
     */
    private static void dropConfigManager() throws Exception {
        Field f = ConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void firstStartLoadsBuildConfigIntoTheStore() {
        setAppVersion("3.1.0");
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // The affiliate id set before the load survives it (1094 below), while the unset package
        // id takes the build value 558.
        store.setMscAffId(1094);
        ConfigManager.getInstance(context);

        assertEquals("http://127.0.0.1:18080/registration/", store.getRegistrationBaseUrl());
        assertEquals("http://127.0.0.1:18080/api/", store.getProductBackendBaseUrl());
        assertEquals("http://127.0.0.1:18080/", store.getFenriVexBaseUrl());
        assertEquals("standin-reg-secret", store.getMscRegApiSecret());
        assertEquals(558, store.getMscPkgId());
        assertEquals(1094, store.getMscAffId());
        assertEquals(60, store.getTsLoggingDuration());
        assertEquals(2, store.getOptionalUpgradeInvite());
        assertTrue(store.isForceUpgradeEnabled());
        assertEquals("3.1.0", AppConfigPreferenceStore.getInstance(context).getVersionName());
    }

    @Test
    public void storedPkgIdIsKept() {
        // A package id of 777 stored before the load is still there afterwards, so the build value
        // does not overwrite it.
        PolicyPreferenceStore.getInstance(context).setMscPkgId(777);
        ConfigManager.getInstance(context);
        assertEquals(777, PolicyPreferenceStore.getInstance(context).getMscPkgId());
    }

    @Test
    public void sameVersionSkipsAndNewerVersionReloads() throws Exception {
        setAppVersion("3.1.0");
        ConfigManager.getInstance(context);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // A hand-changed URL shows whether a later load overwrote the store.
        store.setRegistrationBaseUrl("changed");

        dropConfigManager();
        ConfigManager.getInstance(context);
        // The version is still 3.1.0, so the URL stays "changed" and the load was skipped.
        assertEquals("changed", store.getRegistrationBaseUrl());

        setAppVersion("4.0.0");
        dropConfigManager();
        ConfigManager.getInstance(context);
        // Going from 3.1.0 to 4.0.0 reloads the URL and leaves the what's-new page not accepted.
        assertEquals("http://127.0.0.1:18080/registration/", store.getRegistrationBaseUrl());
        assertFalse(store.isWhatsNewPageAccepted());

        setAppVersion("4.0.1");
        dropConfigManager();
        ConfigManager.getInstance(context);
        // Going from 4.0.0 to 4.0.1 leaves the what's-new page reading as accepted.
        assertTrue(store.isWhatsNewPageAccepted());
    }
}
