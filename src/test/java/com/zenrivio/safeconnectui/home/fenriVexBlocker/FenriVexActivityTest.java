package com.zenrivio.safeconnectui.home.fenriVexBlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.home.mainActivityMgr.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.fenrivex.FenriVexPresenter;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnLogin;
import standin.Backend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FenriVexActivityTest {

    /**
     * Used both as the push SCREEN extra and as the action that resolves to FenriVexActivity.
     */
    private static final String ACTION = "safeconnect.intent.show_ad_tracker_blocker_screen";
    private final Application app = RuntimeEnvironment.getApplication();
    private PolicyPreferenceStore store;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        store = PolicyPreferenceStore.getInstance(app);
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setSubscriptionType("Premium");
    }

    @After
    public void freshStores() throws Exception {
        AppStatics.reset();
    }

    private FenriVexActivity open(Intent intent) throws Exception {
        FenriVexActivity screen = Robolectric.buildActivity(FenriVexActivity.class, intent).setup().get();
        // The tests wait for requestType to return to -1 before reading the screen.
        VpnLogin.idleUntil(() -> FenriVexPresenter.requestType == -1);
        return screen;
    }

    private static String lastAdBlockerSetting() throws Exception {
        return new String(new URL(StandInServer.BASE + "v1/client/settings").openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void pushScreenExtraOpensTheAdTrackerScreen() throws Exception {
        store.setUserProvisioningId("prov-1");
        store.setCspClientId("client-1");
        Intent push = new Intent(app, MainActivity.class).putExtra("TRIGGER", "MESSAGING").putExtra("SCREEN", ACTION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTION, opened.getAction());
        // Resolving the started intent through the package manager checks that the action really
        // maps to FenriVexActivity, not only that it was set.
        assertEquals(FenriVexActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals(View.VISIBLE, open(opened).mainScrollView.getVisibility());
    }

    @Test
    public void toggleSendsTheAdTrackerPreference() throws Exception {
        VpnConnectionManager vpn = VpnLogin.login(app);
        vpn.startVpn(Collections.emptyList());
        VpnLogin.idleUntil(vpn::isVpnConnected);
        // The VPN is connected and the blocker is stored as off, so the first click turns it on
        // and the second turns it off.
        store.setFenriVexEnabled(false);
        FenriVexActivity screen = open(new Intent(ACTION));

        screen.switchView.performClick();
        VpnLogin.idleUntil(() -> {
            // A failing fetch counts as not yet done, so polling carries on instead of ending the
            // test.
            try {
                return lastAdBlockerSetting().equals("{\"adblocker\":1}");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(store.isFenriVexEnabled());
        assertTrue(screen.switchView.isSelected());

        screen.switchView.performClick();
        VpnLogin.idleUntil(() -> {
            try {
                return lastAdBlockerSetting().equals("{\"adblocker\":0}");
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(store.isFenriVexEnabled());
    }

    @Test
    public void trackersBlockedSinceTheBlockerWentOnShowInTheList() throws Exception {
        VpnConnectionManager vpn = VpnLogin.login(app);
        vpn.startVpn(Collections.emptyList());
        VpnLogin.idleUntil(vpn::isVpnConnected);
        store.setFenriVexEnabled(false);
        open(new Intent(ACTION)).switchView.performClick();
        // Waits for the switch's request to finish before any trackers are recorded.
        VpnLogin.idleUntil(() -> FenriVexPresenter.requestType == -1);
        String provisionId = store.getUserProvisioningId(), deviceId = DeviceUtils2.getDeviceId(app);
        // Three blocks, two for ads.example.com and one for pixel.example.net, give a total of 3,
        // two list rows, and a count of 2 on the ads row, which comes first.
        Backend.blockTracker(provisionId, deviceId, "ads.example.com");
        Backend.blockTracker(provisionId, deviceId, "ads.example.com");
        Backend.blockTracker(provisionId, deviceId, "pixel.example.net");
        FenriVexActivity screen = open(new Intent(ACTION));

        assertEquals("3", screen.trackersCountView.getText().toString());
        assertEquals(View.VISIBLE, screen.blockedListLayout.getVisibility());
        assertEquals(2, screen.trackerAdapter.getItemCount());
        assertEquals("ads.example.com", screen.trackers.get(0).getUrl());
        assertEquals(2, (int) screen.trackers.get(0).getCount());
    }
}
