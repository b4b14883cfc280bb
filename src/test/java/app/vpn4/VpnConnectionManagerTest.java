/*
 * Exercises VpnConnectionManager under Robolectric after VpnLogin.prepare. It covers login, the
 * country list, connecting and stopping, plan usage, purchase and logout, plus failures from a
 * cleared token, used-up data and an unreachable server. One Recorder is registered as SDK
 * listener and one as state listener, and each turns callbacks into strings that tests compare as
 * lists. idleUntil alternates idling the main looper and sleeping until a condition holds or 15 s
 * pass. Every test except the unreachable-server one calls login first.
 */
package app.vpn4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenrivio.android.vpnmanager.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import provider.VpnManagerProvider;
import settings.Settings;
import settings.StorageManagerDelegate;
import vpn.service.VpnServiceFacade;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionManagerTest {

    /** Records each VpnListener call as text. */
    static class Recorder implements VpnListener {
        /**
         * Copy-on-write because callbacks may arrive on other threads while a test iterates the
         * list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * The latest list passed to onCountryListUpdated; null until the first one arrives.
         */
        List<VpnCountry> countries;
        public void onCountryListUpdated(List<VpnCountry> list) { countries = list; events.add("countries"); }
        public void onCountryListFailure(ErrorCode code) { events.add("countryFailure:" + code); }
        public void onPlanStatusUpdate(long used, long remaining, boolean unlimited) { events.add("plan:" + used + "/" + remaining + "/" + unlimited); }
        public void onPlanStatusFailure(ErrorCode code) { events.add("planFailure:" + code); }
        public void onPurchaseComplete(String result) { events.add("purchased"); }
        public void onPurchaseFailure(ErrorCode code) { events.add("purchaseFailure:" + code); }
        public void onTrafficUpdate(long up, long down) { events.add("traffic"); }
        public void onVpnStateChanged(String state) { events.add("state:" + state); }
        public void onVpnError(ErrorCode code) { events.add("error:" + code); }
        public void onVpnStopped() { events.add("stopped"); }
        public void onStopFailure(ErrorCode code) { events.add("stopFailure:" + code); }
        public void onVpnConnected(String country) { events.add("connected:" + country); }
        public void onStartFailure(ErrorCode code) { events.add("startFailure:" + code); }

        /**
         * Matches by prefix, so has("connected") matches both connected:de and connected: with an
         * empty country.
         */
        boolean has(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private VpnConnectionManager manager;
    private final Recorder sdk = new Recorder();
    private final Recorder state = new Recorder();

    @Before
    public void setUp() throws Exception {
        manager = VpnLogin.prepare(app);
        manager.addVpnSdkListener(sdk);
        manager.addVpnStateListener(state);
    }

    private void license(String serverUrl) {
        // Writes server_url into the vpn.license settings; commit saves it before the method
        // returns.
        Settings.Editor editor = ((Settings) new StorageManagerDelegate(app).getStorage("vpn.license")).edit();
        editor.putString("server_url", serverUrl);
        editor.commit();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline is checked between 20 ms sleeps, so the wait can run slightly past it.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted just as the condition became true; the assertion then
        // fails with "timed out" if it still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private VpnServiceFacade login() throws InterruptedException {
        boolean[] done = {false};
        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        manager.setSessionCallback(() -> done[0] = true);
        manager.login();
        VpnServiceFacade service = VpnManagerProvider.getVpnService(app);
        // Waits for both the session callback and the VPN service connection.
        idleUntil(() -> done[0] && service.isConnected());
        return service;
    }

    @Test
    public void loginWithTokenBuiltFromStoredIds() throws Exception {
        login();
    }

    @Test
    public void countryListReachesListenersLowercased() throws Exception {
        login();
        manager.fetchCountryList();
        idleUntil(() -> sdk.has("countries"));
        List<String> codes = new ArrayList<>();
        for (VpnCountry c : sdk.countries) codes.add(c.getCode());
        // The codes arrive lowercase and in this order.
        assertEquals(List.of("ca", "de", "jp", "gb", "us"), codes);
    }

    @Test
    public void connectInCountryTellsEachListenerOnceThenStops() throws Exception {
        login();
        Recorder second = new Recorder();
        manager.addVpnSdkListener(second);
        manager.startVpnInCountry("de", Collections.emptyList());
        idleUntil(() -> sdk.has("connected") && second.has("connected"));
        // Each SDK listener, including the one added after login, gets exactly one event.
        assertEquals(List.of("connected:de"), sdk.events);
        assertEquals(List.of("connected:de"), second.events);
        // One from the connect result and one from the tunnel's state, not one per SDK listener
        assertEquals(2, Collections.frequency(state.events, "state:CONNECTED"));
        assertTrue(manager.isVpnConnected());
        manager.stopVpn();
        idleUntil(() -> sdk.has("stopped") && state.has("state:IDLE"));
        assertTrue(!manager.isVpnConnected());
    }

    @Test
    public void connectClosestReportsNoCountry() throws Exception {
        login();
        manager.startVpn(Collections.emptyList());
        idleUntil(() -> sdk.has("connected"));
        // When no country is requested, onVpnConnected gets an empty string.
        assertEquals(List.of("connected:"), sdk.events);
    }

    @Test
    public void planStatusCountsThisDevice() throws Exception {
        login();
        VpnLogin.reportUsage(app, 1000, 4000);
        manager.fetchPlanStatus();
        idleUntil(() -> sdk.has("plan"));
        // 1000 + 4000 = 5000 bytes used, and 250 × 1024 × 1024 = 262,144,000 bytes free leaves
        // 262,139,000 remaining; /false means not unlimited.
        assertEquals(List.of("plan:5000/" + (250L * 1024 * 1024 - 5000) + "/false"), sdk.events);
    }

    @Test
    public void planChangeWithoutPurchaseLeavesFreePlan() throws Exception {
        login();
        manager.purchase("premium_monthly", 1, "");
        idleUntil(() -> sdk.has("purchased"));
        manager.fetchPlanStatus();
        idleUntil(() -> sdk.has("plan"));
        // Index 0 is the purchased event and index 1 the plan line, whose unlimited flag is still
        // false.
        assertTrue(sdk.events.get(1).endsWith("/false"));
    }

    @Test
    public void logoutThenLoginAgain() throws Exception {
        VpnServiceFacade service = login();
        boolean[] done = {false};
        manager.setSessionCallback(() -> done[0] = true);
        manager.logout(true, false);
        idleUntil(() -> !service.isConnected());
        // Moves the looper clock three seconds so delayed work after logout runs, then waits for
        // the session callback and the reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> done[0] && service.isConnected());
    }

    @Test
    public void expiredVpnTokenFailsStartThenLogsInSilently() throws Exception {
        VpnServiceFacade service = login();
        // With these preferences cleared, the next start fails with TOKEN_EXPIRED, and afterwards
        // the service connects again without the test calling login.
        app.getSharedPreferences("Polarbear", 0).edit().clear().commit();
        manager.startVpnInCountry("de", Collections.emptyList());
        idleUntil(() -> sdk.has("startFailure"));
        assertEquals(List.of("startFailure:TOKEN_EXPIRED"), sdk.events);
        idleUntil(service::isConnected);
    }

    @Test
    public void usedUpFreeDataFailsStartWithItsCode() throws Exception {
        login();
        // Exactly the 250 × 1024 × 1024 free allowance is used, so the start is refused with
        // ACCOUNT_LIMIT_REACHED.
        VpnLogin.reportUsage(app, 0, 250L * 1024 * 1024);
        manager.startVpnInCountry("de", Collections.emptyList());
        idleUntil(() -> sdk.has("startFailure"));
        assertEquals(List.of("startFailure:ACCOUNT_LIMIT_REACHED"), sdk.events);
    }

    @Test
    public void unreachableServerFailsTheCountryList() throws Exception {
        // Points the server at port 1 on loopback, where the fetch fails; login is not called.
        license("http://127.0.0.1:1/vpn/");
        manager.fetchCountryList();
        idleUntil(() -> sdk.has("countryFailure"));
        // Expects a single event carrying the ErrorCode for value -200.
        assertEquals(List.of("countryFailure:" + ErrorCode.fromValue(-200)), sdk.events);
    }
}
