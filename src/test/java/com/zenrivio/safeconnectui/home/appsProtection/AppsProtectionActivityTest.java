/*
 * Robolectric tests for the app-protection screen. A launchable game is installed through the
 * shadow package manager, the screen is opened and waited on until its list fills, and the game's
 * row is toggled and saved. The tests then check the stored bypass map, a reconnect of a running
 * VPN with the new whitelist, and that the saved choice outlasts a connectivity broadcast after a
 * full app start.
 */
package com.zenrivio.safeconnectui.home.appsProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.List;

import app.vpn3.VpnManager;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnLogin;
import devtools.RunApp;
import vpn.bypass.BypassAppsManager;

@RunWith(RobolectricTestRunner.class)
public class AppsProtectionActivityTest {

    private static AppsProtectionActivity openWithGameListed() throws Exception {
        // An empty saved bypass set makes the game start checked, so one toggle turns it into a
        // bypass entry.
        PolicyPreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setVpnBypassApps(Collections.emptySet());
        installGame();
        return open();
    }

    /** A launchable app, com.example.game, installed on the device. */
    private static void installGame() {
        // The MAIN/LAUNCHER intent filter on the activity is what makes the package count as a
        // launchable app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static AppsProtectionActivity open() throws Exception {
        AppsProtectionActivity activity = Robolectric.buildActivity(AppsProtectionActivity.class).setup().get();
        // The list fills after setup, so this polls up to 100 × 20 ms, idling the main looper each
        // round to run posted work, then expects the game as row 0.
        for (int i = 0; i < 100 && activity.appItems.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.game", activity.appItems.get(0).getPackageName());
        return activity;
    }

    @Test
    public void bypassedAppIsSavedForTheNextConnect() throws Exception {
        AppsProtectionActivity activity = openWithGameListed();
        assertTrue(activity.appItems.get(0).isChecked());

        activity.onAppToggled(0);
        assertTrue(activity.hasPendingChanges());
        activity.findViewById(R.id.btnSave).performClick();

        assertTrue(activity.isFinishing());
        // Saving finishes the screen and stores the game with shouldDisableVPN false.
        assertTrue(BypassAppsManager.fetchBypassAppsMap(activity).containsKey("com.example.game"));
        assertFalse(BypassAppsManager.fetchBypassAppsMap(activity).get("com.example.game").shouldDisableVPN());
    }

    @Test
    public void savingReconnectsTheConnectedVpnWithTheList() throws Exception {
        VpnConnectionManager manager = VpnLogin.login(RuntimeEnvironment.getApplication());
        List<String> events = VpnLogin.record(manager);
        manager.startVpnInCountry("de", Collections.emptyList());
        VpnLogin.idleUntil(() -> events.contains("connected:de"));

        AppsProtectionActivity activity = openWithGameListed();
        activity.onAppToggled(0);
        // Events are cleared before saving, so the wait below only passes on a fresh connect to de
        // after the save.
        events.clear();
        activity.findViewById(R.id.btnSave).performClick();

        VpnLogin.idleUntil(() -> events.contains("connected:de"));
        assertTrue(VpnManager.instance.client.getWhiteListPackages().contains("com.example.game"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void appSavedAsExcludedStaysExcludedAfterANetworkChange() throws Exception {
        // A fresh process, as the launcher starts it: Robolectric keeps the statics of earlier tests.
        AppStatics.reset();
        // Singletons are reset and Application.onCreate runs again, so the launch path sees a
        // fresh start.
        VpnLogin.resetSingletons();
        RuntimeEnvironment.getApplication().onCreate();
        installGame();
        Activity main = RunApp.launch(false);
        RunApp.protect(main, "VPN: On", false);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(main);
        // Waits until turning the VPN on has prepared the bypass list before the screen is opened.
        VpnLogin.idleUntil(store::isVpnBypassAppsListPrepared);

        AppsProtectionActivity activity = open();
        activity.onAppToggled(0);
        activity.findViewById(R.id.btnSave).performClick();
        // A connectivity broadcast, handled once the main looper idles, must leave both the
        // prepared flag and the game's bypass entry in place.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.isVpnBypassAppsListPrepared());
        assertTrue(BypassAppsManager.fetchBypassAppsMap(main).containsKey("com.example.game"));
        RunApp.protect(main, "VPN: Off", false);
    }
}
