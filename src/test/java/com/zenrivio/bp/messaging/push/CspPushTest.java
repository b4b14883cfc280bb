/*
 * Checks that a csp push handled by MsgPushUtils fetches the policy and writes a changed carrier
 * id and purchase plans into the branding and policy stores. StartedApp provides the running app
 * and changes the policy being served. The original values are read first and restored in a
 * finally block, so later tests see the policy unchanged.
 */
package com.zenrivio.bp.messaging.push;

import android.app.Application;

import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.vpn4.VpnLogin;
import csp.StartedApp;

@RunWith(RobolectricTestRunner.class)
public class CspPushTest {

    @Test
    public void cspPushBringsThePolicyChangedOnTheServiceToTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartedApp.start(app);
        BrandingPrefs branding = BrandingPrefs.getInstance(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        String carrier = branding.getCarrierId();
        String plans = store.getPurchasePlansJson();
        StartedApp.changePolicy("carrier_id", "pushed_carrier", "Plans", "[{\"PlanID\":\"pushed_plan\"}]");
        try {
            MsgPushUtils.handleMessage(app, Collections.singletonMap("push_from", "csp"));
            // The wait covers both values because they land in two different stores.
            VpnLogin.idleUntil(() -> "pushed_carrier".equals(branding.getCarrierId())
                    && store.getPurchasePlansJson().contains("pushed_plan"));
        } finally {
            StartedApp.changePolicy("carrier_id", carrier, "Plans", plans);
        }
    }
}
