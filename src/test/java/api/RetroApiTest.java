/*
 * Robolectric tests that send each API type through RetroApi to a StandInServer. setUp points the
 * stored registration, backend, account and feedback URLs at that server. Each call passes a
 * Result callback, and await idles the paused main looper in 20 ms steps until a callback has
 * filled it. Tests that need an account first run anonymous registration and store its provision
 * id, which later calls read from PolicyPreferenceStore. The checks cover success bodies, HTTP
 * error statuses, a failed connection, a request that cannot be built, and the encrypted challenge
 * query added to backend calls.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import app.network.DeviceUtils2;
import app.task.ResponseCallback;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.encryption.AESEncryption;
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.FeedbackRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.AnonymousRegistrationResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.DeleteAccountResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.EulaInfoResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;
import com.zenrivio.safeconnect.registration.APIConstants.APIType;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Each backend call through RetroApi, its task and ApiClient, over HTTP to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RetroApiTest {
    private Context context;
    private PolicyPreferenceStore store;

    static final class Result implements ResponseCallback {
        /**
         * The fields are volatile because a callback can write them on another thread while the
         * test thread polls done.
         */
        volatile Object status, body;
        volatile boolean ok, done, onMainThread;

        @Override
        public void onSuccess(Object status, Object body) {
            this.status = status;
            this.body = body;
            ok = done = true;
        }

        @Override
        public void onError(Object status, Object message) {
            this.status = status;
            this.body = message;
            // Only onError records the thread, for the test that requires errors to arrive on the
            // main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before every test; backendCallsCarryTheChallengeOfUrlAndBody calls
        // start() again to get it and add a route.
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        store = PolicyPreferenceStore.getInstance(context);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setDeleteAccountUrl(StandInServer.BASE + "account/");
        store.setFeedbackUrl(StandInServer.BASE + "feedbackportal/api/v1/user/feedback");
    }

    static Result await(Result r) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Idling the main looper runs the callbacks
        // posted there, which Robolectric otherwise holds back.
        for (int i = 0; i < 500 && !r.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", r.done);
        return r;
    }

    private Result run(APIType type) throws InterruptedException {
        Result r = new Result();
        RetroApi.getInstance(context).execute(type, r);
        return await(r);
    }

    private String register() throws InterruptedException {
        // ANONYMOUS answers with an AnonymousRegistrationResponse. Its id is stored because later
        // calls read the provision id from the store.
        String id = ((AnonymousRegistrationResponse) run(APIType.ANONYMOUS).body).getProvisionId();
        store.setUserProvisioningId(id);
        return id;
    }

    @Test
    public void anonymousRegistrationThenProvisionInfo() throws Exception {
        register();
        Result info = run(APIType.PROVISION_INFO);
        assertTrue(String.valueOf(info.body), info.ok);
        ProvisionInfoResponse p = (ProvisionInfoResponse) info.body;
        assertEquals("Free", p.getSubscriptionType());
        assertTrue(p.isDummyEmail());
        assertEquals(DeviceUtils2.getDeviceId(context), p.getDevices()[0].getDeviceId());
    }

    @Test
    public void renameThenRemoveDevice() throws Exception {
        register();
        store.setDeviceIdToModify(DeviceUtils2.getDeviceId(context));
        store.setDeviceDisplayName("Kitchen tablet");
        assertTrue(run(APIType.UPDATE_DEVICE).ok);
        assertEquals("Kitchen tablet", ((ProvisionInfoResponse) run(APIType.PROVISION_INFO).body).getDevices()[0].getDisplayName());
        assertTrue(run(APIType.REMOVE_DEVICE).ok);
        assertEquals(0, ((ProvisionInfoResponse) run(APIType.PROVISION_INFO).body).getDevices().length);
        // Once removed, the device is unknown to the server, so a second removal fails.
        assertFalse(run(APIType.REMOVE_DEVICE).ok);
    }

    @Test
    public void addDeviceToAnExistingProvision() throws Exception {
        String id = register();
        Result r = new Result();
        RetroApi.getInstance(context).executeWithId(APIType.ADD_DEVICE, r, id);
        assertTrue(await(r).ok);
        r = new Result();
        // executeWithId passes the given id to the call; an id the server does not know makes
        // ADD_DEVICE fail.
        RetroApi.getInstance(context).executeWithId(APIType.ADD_DEVICE, r, "no-such-provision");
        assertFalse(await(r).ok);
    }

    @Test
    public void aRequestThatCannotBeBuiltIsAnsweredWithAnErrorOnTheMainThread() throws Exception {
        // An empty registration base URL must still produce an error answer, and that answer must
        // arrive on the main thread.
        store.setRegistrationBaseUrl("");
        Result r = run(APIType.ANONYMOUS);
        assertFalse(r.ok);
        assertTrue(r.onMainThread);
    }

    @Test
    public void eulaInfoAndTracking() throws Exception {
        EulaInfoResponse[] info = (EulaInfoResponse[]) run(APIType.EULA_INFO).body;
        assertEquals("EULA", info[0].getKey());
        assertEquals("PRIVACYPOLICY", info[1].getKey());
        assertNotNull(info[0].getValue().getLegalUrl()[0].getValue());
        assertTrue(run(APIType.EULA_TRACING).ok);
    }

    @Test
    public void adTrackerToggleAndLogs() throws Exception {
        register();
        // A static flag of FenriVexStatusTask is set to 1 before the call; it stays set for any
        // later test in the same JVM.
        app.api.FenriVexStatusTask.featureFlag = 1;
        assertTrue(run(APIType.AD_TRACKER_STATUS).ok);
        FenriVexLogsResponse logs = (FenriVexLogsResponse) run(APIType.AD_TRACKER_LOGS).body;
        assertEquals(Integer.valueOf(0), logs.getCount());
    }

    @Test
    public void deleteAccountSendsTheRequestFields() throws Exception {
        DeleteAccountRequest request = new DeleteAccountRequest();
        request.setContactMail("user@example.com");
        request.setTypeOfRequest("Delete");
        Result r = new Result();
        RetroApi.getInstance(context).executeWithRequest(APIType.DELETE_ACCOUNT, r, request);
        assertTrue(await(r).ok);
        assertEquals(1, ((DeleteAccountResponse) r.body).getResult().size());
    }

    @Test
    public void feedbackGoesToTheStoredEndpoint() throws Exception {
        FeedbackRequest request = new FeedbackRequest(context, "app", "user@example.com",
                new FeedbackRequest.Feedback[]{new FeedbackRequest.Feedback("too slow")});
        Result r = new Result();
        RetroApi.getInstance(context).executeWithRequest(APIType.POST_FEEDBACK, r, request);
        assertTrue(await(r).ok);
    }

    @Test
    public void backendCallsCarryTheChallengeOfUrlAndBody() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        // This route records the query string of each request under /seen/ and answers with an
        // empty JSON array, which EULA_INFO accepts.
        StandInServer.start().route("/seen/", r -> {
            query.set(r.query);
            return StandInServer.Reply.json(200, "[]");
        });
        store.setProductBackendBaseUrl(StandInServer.BASE + "seen/");
        store.setMscProdApiSecret("secret");
        store.setMscProdApiSalt("salt");
        assertTrue(run(APIType.EULA_INFO).ok);
        // The backend call must carry authContext as the first query parameter.
        assertTrue(query.get().startsWith("authContext="));

        // The challenge comes back URL-encoded, so it is decoded before the Base64 step.
        String challenge = URLDecoder.decode(ApiClient.encryptChallenge(context, "http://h/x", "{}", 2), "UTF-8");
        // deriveKeys, given the same secret and salt as the store above, fills the static keyBytes
        // and ivBytes used to build the decrypting cipher.
        AESEncryption.deriveKeys("secret", "salt", 128);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(AESEncryption.keyBytes, "AES"),
                new IvParameterSpec(AESEncryption.ivBytes));
        String plain = new String(cipher.doFinal(Base64.decode(challenge, Base64.DEFAULT)), "UTF-8");
        StringBuilder hash = new StringBuilder();
        // The SHA-256 input is the URL joined directly to the body, and each byte becomes two
        // lowercase hex digits, e.g. 0x0a as "0a". The decrypted challenge must end with a colon
        // followed by this hash.
        for (byte b : MessageDigest.getInstance("SHA-256").digest("http://h/x{}".getBytes("UTF-8"))) {
            hash.append(String.format("%02x", b));
        }
        assertTrue(plain.endsWith(":" + hash));
        // With 3 as the last argument, encryptChallenge returns null.
        assertEquals(null, ApiClient.encryptChallenge(context, "http://h/x", "{}", 3));
    }

    @Test
    public void provisionInfoForAnUnknownIdIs404() throws Exception {
        store.setUserProvisioningId("unknown");
        Result r = run(APIType.PROVISION_INFO);
        assertFalse(r.ok);
        // assertEquals compares Objects here, so the status must be the Integer 404, not a string.
        assertEquals(404, r.status);
    }

    @Test
    public void activationCodeIsRefused() throws Exception {
        Result r = run(APIType.ACTIVATION_CODE);
        assertFalse(r.ok);
        assertEquals(403, r.status);
    }

    @Test
    public void serverUnreachable() throws Exception {
        store.setProductBackendBaseUrl("http://127.0.0.1:1/api/");
        Result r = run(APIType.EULA_INFO);
        assertFalse(r.ok);
        // With nothing listening on loopback port 1 the connection fails. The error then carries
        // an empty string instead of an HTTP status.
        assertEquals("", r.status);
    }
}
