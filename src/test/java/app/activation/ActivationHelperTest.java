/*
 * Robolectric tests of ActivationHelper against StandInServer. Besides the policy, registration
 * and backend calls, two extra routes exist: /broken/ always returns 500 and /codeok/ always
 * returns a provision id. setUp resets shared static state so each test starts without a cached
 * client. An Ending callback records whether the helper finished or reported a result, and await
 * idles the main looper until either happens. The code tests set the helper's request state,
 * report an error to it, and read the result from whichever registration route was chosen.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import callbacks.ActivationCallback;
import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import csp.CspClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devtools.Host;
import standin.StandInServer;

/** Activation through ActivationHelper against the stand-in (policy service, registration, backend). */
@RunWith(RobolectricTestRunner.class)
public class ActivationHelperTest {
    private Context context;
    private PolicyPreferenceStore store;

    static final class Ending implements ActivationCallback {
        /**
         * The fields are volatile because the helper may call back on another thread while await
         * polls; status stays null until a result arrives.
         */
        volatile boolean finished;
        volatile Integer status;

        @Override
        public void proceedToFinish2() {
            finished = true;
        }

        @Override
        public void onActivationStatus(int result) {
            status = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandInServer.start();
        server.route("/broken/", r -> StandInServer.Reply.json(500, "{}"));
        server.route("/codeok/", r -> StandInServer.Reply.json(200, "{\"provision_id\":\"p-code\"}"));
        context = RuntimeEnvironment.getApplication();
        Host.prepare(RuntimeEnvironment.getApplication(), "a1b2c3d4e5f60718");
        // AppStatics.reset and clearing sCspApiClient drop static state left by earlier tests, so
        // a new client is built.
        AppStatics.reset();
        store = PolicyPreferenceStore.getInstance(context);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setCspAppId("YOUR_CSP_APP_ID");
        CspClientManager.sCspApiClient = null;
    }

    private static Ending await(Ending e) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 s. There is no assertion here, so a timeout shows
        // up in the caller's checks.
        for (int i = 0; i < 1000 && !e.finished && e.status == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return e;
    }

    @Test
    public void startOnTheEulaScreenRegistersAnonymouslyWhileBillingIsUnavailable() throws Exception {
        store.setMscFlowType(0);
        Ending e = new Ending();
        new ActivationHelper(e, context).startActivation(Activity.class);
        assertTrue(await(e).finished);
        assertFalse(store.getCspClientId().isEmpty());
        assertFalse(store.getUserProvisioningId().isEmpty());
        assertEquals(0, store.getMscAffId());
        assertEquals("Free", store.getSubscriptionType());
    }

    private Ending codeFlowAfterAFailedFirstRequest(String registrationBase) throws InterruptedException {
        store.setMscFlowType(2);
        store.setMscActivationCode("ABCD-1234");
        store.setRegistrationBaseUrl(StandInServer.BASE + registrationBase);
        Ending e = new Ending();
        ActivationHelper helper = new ActivationHelper(e, context);
        // The helper is put in the state after its first request and told that request failed with
        // error 2, so it moves on to the code request. The registration base chosen above decides
        // the answer.
        helper.currentRequest = 1;
        helper.onError2(2);
        return await(e);
    }

    @Test
    public void acceptedCodeEndsWithResult1() throws Exception {
        assertEquals(Integer.valueOf(1), codeFlowAfterAFailedFirstRequest("codeok/").status);
        assertEquals("p-code", store.getUserProvisioningId());
    }

    @Test
    public void refusedCodeEndsWithResult3() throws Exception {
        // The regular registration route refuses the code, and the helper reports that as 3.
        assertEquals(Integer.valueOf(3), codeFlowAfterAFailedFirstRequest("registration/").status);
    }

    @Test
    public void serverErrorOnTheCodeEndsWithResult2() throws Exception {
        assertEquals(Integer.valueOf(2), codeFlowAfterAFailedFirstRequest("broken/").status);
    }
}
