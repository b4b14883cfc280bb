/*
 * Drives CspClientManager against the policy service run by StandInServer. setUp resets
 * AppStatics, the BrandingPrefs statics and the manager's static client and request type, then
 * sets the app id, empties the client id and installs a Listener whose latches record refresh,
 * rules-update and error callbacks. activate requests a client id and waits for the refresh, and
 * recorded reads back what the service received for a client id. The tests cover a client id that
 * stays the same, event and parameter calls made before a client exists, a policy push through
 * MSCIntentReceiver, and a rejected app id.
 */
package csp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.core.MSCIntentReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The policy client's jobs through CspClientManager against the stand-in policy service. */
@RunWith(RobolectricTestRunner.class)
public class CspClientManagerTest {

    private Context ctx;
    private PolicyPreferenceStore prefs;
    private Listener listener;

    /**
     * Each latch opens on the first matching callback. error is volatile so that the test thread
     * reads the message written from the callback.
     */
    static class Listener implements CspListener {
        final CountDownLatch refreshed = new CountDownLatch(1);
        final CountDownLatch rulesUpdated = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        volatile String error;

        public void reportError(String e) { error = e; failed.countDown(); }
        public void updateProtectionRules() { rulesUpdated.countDown(); }
        public void refresh() { refreshed.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        // Clearing the instance and context3 makes the next getInstance build BrandingPrefs again
        // rather than keep state from an earlier test.
        BrandingPrefs.instance = null;
        BrandingPrefs.context3 = null;
        StandInServer.start();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PolicyPreferenceStore.getInstance(ctx);
        prefs.setCspAppId("YOUR_CSP_APP_ID");
        prefs.setCspClientId("");
        // With no static client and request type -1, each test starts without a client from an
        // earlier test.
        CspClientManager.sCspApiClient = null;
        CspClientManager.sCurrentRequestType = -1;
        listener = new Listener();
        CspClientManager.setListener(listener);
    }

    private String activate() throws Exception {
        CspClientManager.initializeForClientId(ctx);
        assertTrue("client id arrives", listener.refreshed.await(15, TimeUnit.SECONDS));
        // Latches are one-shot: the old refreshed latch is already at zero, so keeping it would
        // let later awaits pass at once. A fresh Listener makes later waits see only new
        // callbacks.
        listener = new Listener();
        CspClientManager.setListener(listener);
        return prefs.getCspClientId();
    }

    private static String recorded(String clientId) throws Exception {
        // try-with-resources closes the stream; the body is decoded as UTF-8.
        try (InputStream in = new URL(StandInServer.BASE + "policy/recorded?client_id=" + clientId).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void activationStoresTheClientIdTheServiceKeeps() throws Exception {
        String first = activate();
        assertFalse(first.isEmpty());
        // Dropping the static client forces a second activation, which must return the same client
        // id as the first.
        CspClientManager.sCspApiClient = null;
        assertEquals(first, activate());
    }

    @Test
    public void eventAndParamsSentBeforeConnectingBothArriveAndThePolicyLands() throws Exception {
        String clientId = activate();
        CspClientManager.sCspApiClient = null;
        // The client is dropped first, so both calls must create a client before they send, and
        // the service must record both requests.
        CspClientManager.ensureClientAndRegisterEvent(ctx);
        CspClientManager.ensureClientAndSetParams(ctx);
        assertTrue("refresh after affiliate_type", listener.refreshed.await(15, TimeUnit.SECONDS));
        assertTrue("protection rules updated", listener.rulesUpdated.await(15, TimeUnit.SECONDS));
        String sent = recorded(clientId);
        // The recorded requests must include the policyrefresh event registration with the
        // receiver action, and the csp_policy parameter type.
        assertTrue(sent, sent.contains("\"eventid\":\"policyrefresh\"") && sent.contains("safeconnect.csp_policy.receiver"));
        assertTrue(sent, sent.contains("\"type\":\"csp_policy\""));
        // Values from the delivered policy must land in the stores: newer version "1.0", plans
        // containing premium_monthly, the branding fields and protection preference 3.
        assertEquals("1.0", prefs.getAppNewerVersion());
        assertTrue(prefs.getPurchasePlansJson().contains("premium_monthly"));
        BrandingPrefs branding = BrandingPrefs.getInstance(ctx);
        assertEquals("standin_carrier", branding.getCarrierId());
        assertEquals("Stand-in Partner", branding.getPartnerName());
        assertEquals("retail", branding.getAffiliateType());
        assertTrue("Share shown", branding.isShowShareApp());
        assertEquals(3, prefs.getProtectionPreference());
    }

    @Test
    public void policyPushThroughTheReceiverFetchesThePolicy() throws Exception {
        activate();
        // The carrier id is emptied so that the later equality can only hold if the push fetched
        // the policy again.
        BrandingPrefs.getInstance(ctx).setCarrierId("");
        Intent push = new Intent(MSCIntents.CSP_POLICY_RECEIVER.toString())
                .setComponent(new ComponentName(ctx, MSCIntentReceiver.class));
        // onReceive is called directly on a new receiver, with no broadcast delivery involved.
        new MSCIntentReceiver().onReceive(ctx, push);
        assertTrue(listener.refreshed.await(15, TimeUnit.SECONDS));
        assertEquals("standin_carrier", BrandingPrefs.getInstance(ctx).getCarrierId());
    }

    @Test
    public void unknownAppGetsNoClientIdAndTheErrorIsReported() throws Exception {
        // An app id the service does not know must end in an error message containing 404, with
        // the client id left empty.
        prefs.setCspAppId("no-such-app");
        CspClientManager.initializeForClientId(ctx);
        assertTrue(listener.failed.await(15, TimeUnit.SECONDS));
        assertTrue(listener.error, listener.error.contains("404"));
        assertEquals("", prefs.getCspClientId());
    }
}
