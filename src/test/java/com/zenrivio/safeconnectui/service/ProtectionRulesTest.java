/*
 * Tests ProtectionRules.applyRules for each protection preference, the free-tier data-usage
 * listener, and a Wi-Fi connection handled end to end by WiFiListenerService. Before each test,
 * VPN permission is marked accepted and the bypass-apps list marked prepared in the shared
 * PolicyPreferenceStore. The rules helper stores the preference and calls applyRules with a
 * previous state of disconnected and an empty previous SSID, so only the current connection
 * varies.
 */
package com.zenrivio.safeconnectui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.service.ConnectionState.ConnectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.database.WifiLogRepository;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnLogin;
import app.tornevex.WifiSecurityLogItem;

@RunWith(RobolectricTestRunner.class)
public class ProtectionRulesTest {

    private Context context;
    private PolicyPreferenceStore store;

    @Before
    public void permitted() {
        context = RuntimeEnvironment.getApplication();
        store = PolicyPreferenceStore.getInstance(context);
        // Both flags are written before every test, so each case starts with permission accepted
        // and the bypass list prepared.
        store.setVpnPermissionAccepted(true);
        store.setVpnBypassAppsListPrepared(true);
    }

    private boolean rules(int preference, ConnectionType now, String ssid, boolean secured) {
        store.setProtectionPreference(preference);
        // The arguments after the context are the current type, the previous type, the previous
        // SSID, the current SSID and whether the current network is secured.
        return ProtectionRules.applyRules(context, now, ConnectionType.TYPE_DISCONNECTED, "", ssid, secured);
    }

    @Test
    public void alwaysProtectsEveryWifiButATrustedSecuredOne() {
        // Trusted networks are stored as JSON strings holding an ssid and a dummyName; only Home
        // is trusted here.
        store.setTrustedNetworks(Collections.singleton("{\"ssid\":\"Home\",\"dummyName\":\"My home\"}"));
        // Under preference 1, the untrusted Cafe is protected and Home is protected while
        // unsecured; only Home, trusted and secured, is left alone.
        assertTrue(rules(1, ConnectionType.TYPE_WIFI_CONNECTED, "Cafe", false));
        assertTrue(rules(1, ConnectionType.TYPE_WIFI_CONNECTED, "Home", false));
        assertFalse(rules(1, ConnectionType.TYPE_WIFI_CONNECTED, "Home", true));
    }

    @Test
    public void unknownWifiLeavesMobileData() {
        // Under preference 3 an unknown Wi-Fi is protected even when secured, while a mobile-data
        // connection with no SSID is not.
        assertTrue(rules(3, ConnectionType.TYPE_WIFI_CONNECTED, "Cafe", true));
        assertFalse(rules(3, ConnectionType.TYPE_MOBILE_CONNECTED, "", false));
    }

    @Test
    public void userChoiceRestoresTheLastState() {
        // Under preference 2 the result follows the stored last VPN state: false gives false and
        // true gives true.
        store.setVpnLastState(false);
        assertFalse(rules(2, ConnectionType.TYPE_WIFI_CONNECTED, "Cafe", false));
        store.setVpnLastState(true);
        assertTrue(rules(2, ConnectionType.TYPE_WIFI_CONNECTED, "Cafe", false));
    }

    @Test
    public void unknownPreferenceChangesNothing() {
        // Value 7 matches none of the preferences used above and yields false.
        assertFalse(rules(7, ConnectionType.TYPE_WIFI_CONNECTED, "Cafe", false));
    }

    @Test
    public void freeTierIsWarnedAt200AndStoppedAt250Megabytes() {
        store.setPaidUser(false);
        ProtectionRules.initVpnListener(context);
        // The first argument is in bytes. 210 MiB (220,200,960 bytes) passes the 200 mark and sets
        // only the warning flag; 260 MiB later passes 250 and sets the data-over flag.
        ProtectionRules.vpnListener.onPlanStatusUpdate(210L * 1024 * 1024, 40L * 1024 * 1024, false);
        assertTrue(store.is200mbMessageShown());
        assertFalse(store.isDataOverNotificationShown());
        ProtectionRules.vpnListener.onPlanStatusUpdate(260L * 1024 * 1024, 0, false);
        assertTrue(store.isDataOverNotificationShown());
    }

    @Test
    public void openWifiConnectsTheVpnAndWritesALogRow() throws Exception {
        VpnConnectionManager manager = VpnLogin.login(RuntimeEnvironment.getApplication());
        // The listener is cleared and the in-progress and last-state flags reset, so the service
        // starts from a disconnected state under preference 1.
        ProtectionRules.vpnListener = null;
        store.setVpnConnectionInProgress(false);
        store.setVpnLastState(false);
        store.setProtectionPreference(1);
        WiFiListenerService service = Robolectric.buildService(WiFiListenerService.class).create().get();
        // An unsecured network is reported as connected. Four seconds of main-looper time run the
        // posted work, and idleUntil then waits for the manager to report CONNECTED and the store
        // to record the VPN as on.
        service.connectivityListener.onWifiConnected("Airport", false);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        VpnLogin.idleUntil(() -> manager.getVpnStateName().equals("CONNECTED") && store.isVpnLastState());
        ArrayList<WifiSecurityLogItem> rows = WifiLogRepository.getInstance(context).getLogsSince(0);
        // Rows from earlier tests in the process may come first, so only the last row returned is
        // checked.
        assertEquals("Airport", rows.get(rows.size() - 1).getSsidName());
    }
}
