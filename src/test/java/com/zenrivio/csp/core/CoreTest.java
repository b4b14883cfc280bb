package com.zenrivio.csp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrivio.csp.common.api.ConnectionResult;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.interfaces.IResult;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.core.result.GetClientIdResult;
import com.zenrivio.csp.core.result.GetPolicyItemResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private CspApiClient client;

    @Before
    public void connect() throws Exception {
        StandInServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        CompletableFuture<ConnectionResult> done = new CompletableFuture<>();
        client = new CspApiClient.Builder(ctx).addAPI(CoreAPI.CORE_API_INSTANCE)
                .addServiceConnectionListener(new IServiceConnectionListener() {
                    public void onSuccess(ConnectionResult r) { done.complete(r); }
                    public void onFailure(ConnectionResult r) { done.complete(r); }
                    public void onStop(ConnectionResult r) { done.complete(r); }
                }).build();
        client.connect();
        assertEquals(0, done.get(10, TimeUnit.SECONDS).getStatusCode());
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(IResult result) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        result.setResultCallback(r -> f.complete((T) r));
        return f.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void enrollmentKeepsTheClientIdAndPolicyItemsCome() throws Exception {
        GetClientIdResult first = await(CoreAPI.SERVICES.getClientId(client, "YOUR_CSP_APP_ID"));
        GetClientIdResult second = await(CoreAPI.SERVICES.getClientId(client, "YOUR_CSP_APP_ID"));
        assertTrue(first.getStatus().isSuccess());
        assertNotNull(first.getClientId());
        assertEquals(first.getClientId(), second.getClientId());
        await(CoreAPI.SERVICES.getPolicy(client, "YOUR_CSP_APP_ID"));
        GetPolicyItemResult item = await(CoreAPI.SERVICES.getPolicyItem(client, "YOUR_CSP_APP_ID", "policy_general_settings.carrier_id"));
        assertEquals("standin_carrier", item.getValue());
    }

    @Test
    public void unknownAppIdGetsNoClientId() throws Exception {
        GetClientIdResult r = await(CoreAPI.SERVICES.getClientId(client, "no-such-app"));
        assertFalse(r.getStatus().isSuccess());
        assertTrue(r.getErrorInfo().getErrorDescription().contains("404"));
    }
}
