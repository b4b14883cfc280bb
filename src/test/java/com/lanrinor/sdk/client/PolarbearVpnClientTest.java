/*
 * Drives the VPN SDK client end to end against StandInServer under Robolectric. setUp builds a
 * client aimed at the server's vpn path, and login authenticates with a generated token and then
 * fetches the user. Each test then calls one client operation and waits for its callbacks. A
 * Recorder captures the callbacks as event names in arrival order, and idleUntil pumps the main
 * looper between polls so callbacks posted there can run. The builder and client fields are shared
 * within a test, so login must come before any call that needs an authenticated client.
 */
package com.lanrinor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;


import com.lanrinor.pub.aidl.VpnConnectionStatus;
import com.lanrinor.sdk.error.ApiError;
import com.lanrinor.sdk.listener.VpnStatusListener;
import com.lanrinor.sdk.model.AnalyticEvent;
import com.lanrinor.sdk.model.Country;
import com.lanrinor.sdk.model.DataUsageExtendedModel;
import com.lanrinor.sdk.model.DataUsageResponse;
import com.lanrinor.sdk.model.UsageTrackedDevice;
import com.lanrinor.sdk.model.UserInfo;
import com.lanrinor.sdk.view.PolarCallback;
import com.lanrinor.sdk.view.VpnPermissionActivity;
import com.lanrinor.sdk.vpnservice.VpnObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import devtools.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PolarbearVpnClientTest {
    /**
     * Handed to setHostname together with the base URL; the tests never read them again.
     */
    static final String PIN_A = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    static final String PIN_B = "sha256/BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB=";

    /** Records every callback as a name, with a detail for errors. */
    static class Recorder implements PolarCallback {
        /**
         * A copy-on-write list, so the polling in idleUntil can read events while callbacks append
         * from whichever thread delivers them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Payloads from the last matching callback, read by tests once the event name has shown
         * up.
         */
        UserInfo user;
        List<? extends Country> countries;
        DataUsageResponse usage;

        public void onUserInfo(UserInfo userInfo) { user = userInfo; events.add("user"); }
        public void onNetworkError(Throwable t) { events.add("networkError"); }
        public void onAuthSuccess() { events.add("auth"); }
        public void onVpnConnected() { events.add("connected"); }
        public void onPermissionDenied() { events.add("denied"); }
        public void onCountryListResponse(List<Country> list) { countries = list; events.add("countries"); }
        /**
         * When the throwable is an ApiError the entry carries its HTTP status, so tests can
         * compare exact strings such as reachError:401. Any other throwable is recorded through
         * its toString.
         */
        public void onReachError(Throwable t) { events.add("reachError:" + (t instanceof ApiError ? ((ApiError) t).getStatus() : t)); }
        public void onDataUsageResponse(DataUsageResponse r) { usage = r; events.add("usage"); }
        public void onDataUsageExtendedModel(DataUsageExtendedModel r) { events.add("usageExtended"); }
        public void onAnalyticsSent(AnalyticEvent e) { events.add("analytics"); }
        public void onPlanChangeRequested() { events.add("planChange"); }
        public void onTokenExpired() { events.add("tokenExpired"); }
        public void onNeedsVpnPermission() { events.add("needsPermission"); }
        public void onConnectableSelected(int index) { events.add("selected"); }
        /**
         * Adds no event, so connectClosest's callbacks come out as exactly selected then
         * analytics.
         */
        public void onConnectableIp(String ip) { }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new id for each test instance. It is used by Host.prepare, embedded in the login token and
     * checked back in the usage test.
     */
    private final String device = "device-" + UUID.randomUUID();
    private VpnClientBuilder builder;
    private VpnClient client;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Host.prepare(app, device);
        // Kept in a field so rebuildKeepsAuthenticatedClientAndListeners can call build again on
        // the same builder.
        builder = new VpnClientBuilder(app)
                .setHostname(StandInServer.BASE + "vpn/", PIN_A, PIN_B)
                .setPartnerName("sc")
                .setConfigActivity(Activity.class)
                .useFallbackApi(true);
        client = builder.build();
        // Tests start only after VpnObserver reports a connection manager, so connect calls find
        // that part of the SDK already set up.
        idleUntil(() -> VpnObserver.Companion.getSVpnConnectionManager() != null);
    }

    /**
     * Polls the condition for up to ten seconds and idles the Robolectric main looper before each
     * 20 ms sleep, so posted callbacks run. Example: a condition that first holds on the third
     * poll returns after two sleeps, about 40 ms.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the work that satisfied the condition posted. The assert
        // then fails with "timed out" if the deadline passed first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Builds the token from a "7-" prefix, the Base64 of a random user id and of the device id
     * joined by "-", and a "-us-sc" suffix. The whole string is then Base64-encoded again with the
     * URL-safe alphabet and no line wraps. The inner encodings use the standard alphabet, which
     * has no "-", so the separators stay unambiguous.
     */
    private String token() {
        String ids = b64("user-" + UUID.randomUUID()) + "-" + b64(device);
        return Base64.encodeToString(("7-" + ids + "-us-sc").getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * getUser is called only after the auth callback, so it runs on an authenticated client. The
     * returned recorder holds the user that the first test compares against.
     */
    private Recorder login() throws InterruptedException {
        Recorder cb = new Recorder();
        client.authenticate(token(), cb);
        idleUntil(() -> cb.events.contains("auth"));
        client.getUser(cb);
        idleUntil(() -> cb.events.contains("user"));
        return cb;
    }

    @Test
    public void loginAgainstStandInStoresVpnToken() throws Exception {
        Recorder cb = login();
        assertTrue(client.isAuthenticated());
        // The token in the fetched user info must equal the one the client keeps, which is read
        // through the concrete class.
        assertEquals(cb.user.getVpnToken(), ((PolarbearVpnClient) client).getVpnToken());
    }

    @Test
    public void badTokenIsRefusedWith401() throws Exception {
        Recorder cb = new Recorder();
        client.authenticate("not-a-token", cb);
        // The wait ends at the first event, and the assertion then requires that it be the only
        // one, so a stray auth or a second error fails the test.
        idleUntil(() -> !cb.events.isEmpty());
        assertEquals(Collections.singletonList("reachError:401"), cb.events);
        assertTrue(!client.isAuthenticated());
    }

    @Test
    public void countryListIsSortedByName() throws Exception {
        login();
        Recorder cb = new Recorder();
        client.getCountryList(cb);
        idleUntil(() -> cb.events.contains("countries"));
        List<String> isos = new ArrayList<>();
        for (Country c : cb.countries) {
            isos.add(c.getConnectableIso());
        }
        // The expected order follows country names, not ISO codes: GB falls between JP and US as
        // United Kingdom does, which tells the two orderings apart.
        assertEquals(List.of("CA", "DE", "JP", "GB", "US"), isos);
    }

    @Test
    public void connectCountryReportsConnectedOnceThenDisconnects() throws Exception {
        login();
        // A thread-safe list, because status callbacks may arrive off the test thread.
        List<VpnConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        client.addVpnStatusListener(new VpnStatusListener() {
            public void onStatusChanged(VpnConnectionStatus status, boolean store) {
                statuses.add(status);
            }
        });
        Recorder cb = new Recorder();
        client.connectCountry("DE", cb);
        idleUntil(() -> cb.events.contains("connected"));
        // The pause and the extra idle let any duplicate connected callback or CONNECTED status
        // arrive before both counts must equal exactly one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(cb.events, "connected"));
        assertEquals(1, Collections.frequency(statuses, VpnConnectionStatus.CONNECTED));
        assertTrue(client.isVpnConnected());
        client.disconnect();
        // The test waits for a DISCONNECTED status before it asks isVpnDisconnected.
        idleUntil(() -> statuses.contains(VpnConnectionStatus.DISCONNECTED));
        assertTrue(client.isVpnDisconnected());
    }

    @Test
    public void permissionGrantedOnTheVpnPermissionScreenRetriesTheConnection() throws Exception {
        login();
        // A non-null prepare result makes VpnService.prepare report that the user must grant VPN
        // permission. connectCountry therefore stops at needsPermission and opens
        // VpnPermissionActivity.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Recorder cb = new Recorder();
        client.connectCountry("GB", cb);
        idleUntil(() -> cb.events.contains("needsPermission"));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnPermissionActivity.class.getName(), screen.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(VpnPermissionActivity.class, screen).create().get();
        // Cleared before the result is delivered, so the retried connection finds permission
        // already granted.
        ShadowVpnService.setPrepareResult(null);
        // Delivers RESULT_OK for the system prepare screen that the permission activity started.
        // The later connected event and the activity finishing show that the grant triggered a
        // retry.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idleUntil(() -> cb.events.contains("connected"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectClosestSelectsTheServedLocationAndSendsAnalytics() throws Exception {
        login();
        Recorder cb = new Recorder();
        client.connectClosest(cb);
        idleUntil(() -> cb.events.contains("analytics"));
        // The exact list shows that connectClosest reports the chosen location before analytics
        // and sends no connected event through this callback.
        assertEquals(List.of("selected", "analytics"), cb.events);
        assertEquals(VpnConnectionStatus.CONNECTED, client.getCurrentConnectionStatus());
    }

    @Test
    public void unknownCountryIsReportedAs404() throws Exception {
        login();
        Recorder cb = new Recorder();
        client.connectCountry("ZZ", cb);
        idleUntil(() -> !cb.events.isEmpty());
        // An unknown ISO code must produce one reach error with status 404 and nothing else.
        assertEquals(Collections.singletonList("reachError:404"), cb.events);
    }

    @Test
    public void dataUsageCountsReportedBytes() throws Exception {
        login();
        // Posts usage for this device straight to the server's vpn/usage endpoint, so getDataUsage
        // has bytes to return.
        HttpURLConnection report = (HttpURLConnection) new URL(StandInServer.BASE + "vpn/usage").openConnection();
        report.setRequestMethod("POST");
        report.setDoOutput(true);
        try (OutputStream out = report.getOutputStream()) {
            out.write(("{\"device_id\":\"" + device + "\",\"up_bytes_used\":1000,\"down_bytes_used\":4000}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, report.getResponseCode());
        Recorder cb = new Recorder();
        client.getDataUsage(cb);
        idleUntil(() -> cb.events.contains("usage"));
        UsageTrackedDevice mine = cb.usage.getDevices().get(0);
        assertEquals(device, mine.getDeviceId());
        // The posted 1000 up and 4000 down bytes must come back as 5000 in total.
        assertEquals(5000L, mine.getUpBytesUsed() + mine.getDownBytesUsed());
    }

    @Test
    public void rebuildKeepsAuthenticatedClientAndListeners() throws Exception {
        login();
        VpnStatusListener listener = (status, store) -> { };
        client.addVpnStatusListener(listener);
        // Building again from the same builder, with a whitelist added, must return the existing
        // client. That client keeps its authentication and listeners and picks up the new
        // whitelist.
        VpnClient rebuilt = builder.withWhitelistEnabled(Collections.singleton("com.example.app")).build();
        assertSame(client, rebuilt);
        assertTrue(rebuilt.isAuthenticated());
        assertTrue(rebuilt.getStatusListeners().contains(listener));
        assertEquals(Collections.singleton("com.example.app"), rebuilt.getWhiteListPackages());
    }
}
