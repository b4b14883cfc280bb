/*
 * Exercises SettingsActivity under Robolectric through its protection-preference radio buttons,
 * its add-trusted-network row and its sticky-notification toggle. Each test builds a new activity,
 * so values written to the PolicyPreferenceStore before setup() are what the screen shows when it
 * is created. Clicks are checked by reading the same store back, and also through ProtectionRules,
 * NetworkConnectivityManager and the service intents recorded by the application's shadow.
 */
package com.zenrivio.safeconnectui.home.settingsActivityMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import util.NetworkConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The Robolectric application for the current test; the store and the shadowed system services
     * are all taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PolicyPreferenceStore store;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the store is looked up, so the store this test holds is the one
        // obtained after the reset.
        AppStatics.reset();
        store = PolicyPreferenceStore.getInstance(app);
    }

    @Test
    public void choosingAnOptionStoresTheProtectionPreference() throws Exception {
        // Value 1 is written before the activity is built, and the next assertion shows that the
        // screen maps it to the rbAlways button when it is created.
        store.setProtectionPreference(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbAlways)).isChecked());
        // Clicking rbUnknownWifi must write the new option to the store. fromValue turns the
        // stored int back into the enum for the comparison, and the manual-change flag must be set
        // as well.
        settings.findViewById(R.id.rbUnknownWifi).performClick();
        assertEquals(ProtectionPreference.PreferenceOption.PROTECT_UNKNOWN_WIFI,
                ProtectionPreference.PreferenceOption.fromValue(store.getProtectionPreference()));
        assertTrue(store.isSettingPreferenceManuallyChanged());
    }

    @Test
    public void addTrustedNetworkTrustsTheCurrentWifi() {
        // Makes the shadowed ConnectivityManager report a connected Wi-Fi network, and the
        // WifiManager below report SSID "HomeNet", so the activity has a current Wi-Fi network to
        // trust.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One click must add exactly one row to trustedList and register the SSID with both
        // ProtectionRules and NetworkConnectivityManager, whose stored name for it is the SSID
        // itself.
        settings.findViewById(R.id.tvAddTrustedNetworks).performClick();
        assertEquals(1, settings.trustedList.getAdapter().getItemCount());
        assertTrue(ProtectionRules.isTrustedNetwork(app, "HomeNet"));
        assertEquals("HomeNet", NetworkConnectivityManager.getTrustedNetworkName(app, "HomeNet"));
    }

    @Test
    public void stickyRowHidesThenShowsTheStickyNotification() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.rlStickyNotification);
        // The switch starts selected. getNextStartedService takes queued service intents in the
        // order they were started, so the first read sees the hide action and the second sees the
        // show action.
        assertTrue(settings.findViewById(R.id.ivStickySwitch).isSelected());
        row.performClick();
        assertEquals("safeconnect.intent.sticky_notification_hide", shadowOf(app).getNextStartedService().getAction());
        assertFalse(settings.findViewById(R.id.ivStickySwitch).isSelected());
        row.performClick();
        assertEquals("safeconnect.intent.sticky_notification_show", shadowOf(app).getNextStartedService().getAction());
        assertTrue(store.isStickyNotificationOn());
    }
}
