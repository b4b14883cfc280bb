/*
 * Robolectric tests that run each RetroApiHelper job against StandInServer and check what the
 * helper writes to PolicyPreferenceStore and what it reports. The helper reports to a listener set
 * statically, so each step calls listen() to install a fresh Outcome before starting the job.
 * await then idles the main looper until either a success or an error code arrives. setUp points
 * all stored endpoint URLs at the server, adds a /broken/ route that always returns 500, and
 * resets static state. Jobs that need an account first run anonymous registration, whose provision
 * id the helper stores.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.network.DeviceUtils2;
import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.FeedbackRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devtools.Host;
import standin.StandInServer;

/** The backend jobs through RetroApiHelper, against the stand-in: what they store and report. */
@RunWith(RobolectricTestRunner.class)
public class RetroApiHelperTest {
    private Context context;
    private PolicyPreferenceStore store;

    static final class Outcome implements ActivationListener {
        /**
         * The fields are volatile because the helper may call back off the test thread while await
         * polls; each stays null until its callback runs.
         */
        volatile Object success;
        volatile Integer error;

        @Override
        public void onSuccess2(Object obj) {
            success = obj;
        }

        @Override
        public void onError2(int code) {
            error = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandInServer.start();
        server.route("/broken/", r -> StandInServer.Reply.json(500, "{}"));
        context = RuntimeEnvironment.getApplication();
        Host.prepare(RuntimeEnvironment.getApplication(), "a1b2c3d4e5f60718");
        // Clears static state left by earlier tests.
        AppStatics.reset();
        store = PolicyPreferenceStore.getInstance(context);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setDeleteAccountUrl(StandInServer.BASE + "account/");
        store.setFeedbackUrl(StandInServer.BASE + "feedbackportal/api/v1/user/feedback");
    }

    private Outcome listen() {
        Outcome o = new Outcome();
        // Each job step installs a new Outcome, so results from earlier steps are not read again.
        RetroApiHelper.setListener(o);
        return o;
    }

    private static Outcome await(Outcome o) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, until either field is set.
        for (int i = 0; i < 500 && o.success == null && o.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The main looper is then advanced 200 ms more, so callbacks posted with a delay after the
        // result also run before the test reads the store.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return o;
    }

    private void registerAnonymously() throws InterruptedException {
        Outcome o = listen();
        RetroApiHelper.initiateAnonymousRegistration(context);
        assertTrue(await(o).success != null);
    }

    @Test
    public void eulaInfoAtFirstStartIsStored() throws Exception {
        Outcome o = listen();
        RetroApiHelper.getEulaInfo(context);
        assertTrue(await(o).success != null);
        // The stored EULA URL comes from the EULA_INFO answer, which points into the server's
        // legal pages.
        assertTrue(store.getShowEulaUrl().startsWith(StandInServer.BASE + "legal/eula"));
        assertEquals("1.0", store.getPrivacyPolicyVersion());
    }

    @Test
    public void provisionInfoRefreshStoresTheRecord() throws Exception {
        registerAnonymously();
        assertFalse(store.getUserProvisioningId().isEmpty());
        Outcome o = listen();
        RetroApiHelper.fetchProvisionInfo(context);
        assertTrue(await(o).success instanceof ProvisionInfoResponse);
        assertEquals("Free", store.getSubscriptionType());
        assertFalse(store.isUserLoggedIn());
        assertEquals(5, store.getMaxDevicesSupported());
    }

    @Test
    public void provisionInfoForAnUnknownIdReports404() throws Exception {
        store.setUserProvisioningId("unknown");
        Outcome o = listen();
        RetroApiHelper.fetchProvisionInfo(context);
        assertEquals(Integer.valueOf(404), await(o).error);
    }

    @Test
    public void deviceRename() throws Exception {
        registerAnonymously();
        store.setDeviceIdToModify(DeviceUtils2.getDeviceId(context));
        store.setDeviceDisplayName("Kitchen tablet");
        Outcome o = listen();
        RetroApiHelper.updateDevice(context);
        assertTrue(await(o).success != null);
        o = listen();
        RetroApiHelper.fetchProvisionInfo(context);
        assertEquals("Kitchen tablet", ((ProvisionInfoResponse) await(o).success).getDevices()[0].getDisplayName());
    }

    @Test
    public void signOutRemovesTheDeviceResetsTheAccountAndRegistersAgain() throws Exception {
        registerAnonymously();
        String first = store.getUserProvisioningId();
        store.setUserEmail("user@example.com");
        store.setDeviceIdToModify(DeviceUtils2.getDeviceId(context));
        Outcome o = listen();
        // With true, the removal also resets the account: the email is emptied and the package id
        // and subscription type are reset.
        RetroApiHelper.removeDevice(context, true);
        assertTrue(await(o).success != null);
        assertEquals("", store.getUserEmail());
        assertEquals(558, store.getMscPkgId());
        assertEquals("Free", store.getSubscriptionType());
        registerAnonymously();
        // The new anonymous registration must get a provision id different from the first one.
        assertNotEquals(first, store.getUserProvisioningId());
    }

    @Test
    public void accountDeletion() throws Exception {
        DeleteAccountRequest request = new DeleteAccountRequest();
        request.setContactMail("user@example.com");
        request.setTypeOfRequest("Delete");
        Outcome o = listen();
        RetroApiHelper.deleteAccount(context, request);
        assertTrue(await(o).success != null);
    }

    @Test
    public void feedback() throws Exception {
        Outcome o = listen();
        RetroApiHelper.postFeedback(context, new FeedbackRequest(context, "app", "user@example.com",
                new FeedbackRequest.Feedback[]{new FeedbackRequest.Feedback("too slow")}));
        // Only the absence of an error code is asserted.
        assertEquals(null, await(o).error);
    }

    @Test
    public void adTrackerToggleAndLogFetch() throws Exception {
        registerAnonymously();
        // The same static feature flag as in RetroApiTest, set before the toggle.
        app.api.FenriVexStatusTask.featureFlag = 1;
        Outcome o = listen();
        RetroApiHelper.toggleFenriVex(context);
        assertTrue(await(o).success != null);
        o = listen();
        RetroApiHelper.fetchFenriVexLogs(context);
        assertTrue(await(o).success instanceof FenriVexLogsResponse);
    }

    @Test
    public void activationCodeRefusedIs403() throws Exception {
        store.setMscActivationCode("ABCD-1234");
        Outcome o = listen();
        RetroApiHelper.initiateActivationCodeRegistration(context);
        // A refused code arrives as the HTTP status 403.
        assertEquals(Integer.valueOf(403), await(o).error);
    }

    @Test
    public void activationCodeServerErrorIs500() throws Exception {
        // Every registration call goes to /broken/, so the code request gets 500, which is
        // reported as is.
        store.setRegistrationBaseUrl(StandInServer.BASE + "broken/");
        Outcome o = listen();
        RetroApiHelper.initiateActivationCodeRegistration(context);
        assertEquals(Integer.valueOf(500), await(o).error);
    }

    @Test
    public void serverUnreachableIsAnError() throws Exception {
        store.setProductBackendBaseUrl("http://127.0.0.1:1/api/");
        Outcome o = listen();
        RetroApiHelper.getEulaInfo(context);
        // A failed connection is reported as code 2, whereas RetroApi's callback in RetroApiTest
        // gets no HTTP status.
        assertEquals(Integer.valueOf(2), await(o).error);
    }
}
