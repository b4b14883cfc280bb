/*
 * Checks that install-referrer broadcasts store the affiliate id, package id, flow type and
 * activation code read from the JSON in utm_content. The referrer may arrive fully percent-encoded
 * or with only its JSON encoded.
 */
package com.zenrivio.safeconnect.registration.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallRefReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast(String referrer) {
        // The broadcast is limited to this package, and the main looper is idled so the receiver
        // handles it before the assertions run.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void referrerBroadcastStoresAffiliatePackageFlowAndCode() {
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // The whole referrer is percent-encoded here, and its JSON gives affiliate 123, package 77
        // and flow type 0.
        broadcast("utm_source%3Dgoogle%26utm_content%3D%7B%22aff_id%22%3A123%2C%22pkg_id%22%3A77%2C%22flow_type%22%3A0%7D");
        assertEquals(123, store.getMscAffId());
        assertEquals(77, store.getMscPkgId());
        assertEquals(0, store.getMscFlowType());

        // This referrer carries no aff_id, so the 123 stored earlier is kept while the flow type
        // and code are replaced.
        broadcast("utm_source=google&utm_content=%7B%22flow_type%22%3A2%2C%22code%22%3A%22AB12CD%22%7D");
        assertEquals("AB12CD", store.getMscActivationCode());
        assertEquals(2, store.getMscFlowType());
        assertEquals(123, store.getMscAffId());
    }

    @Test
    public void everyPairOfAChunkIsRead() {
        // The pairs are separated by = instead of &, yet the aff_id of 9 is still read from
        // utm_content.
        new InstallRefReceiver().onReceive(context, new Intent().putExtra("referrer",
                "utm_source=play=utm_content=%7B%22aff_id%22%3A9%7D"));
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        assertEquals(9, store.getMscAffId());
        // With no pkg_id in the referrer, the package id stays 558, the value the build config
        // gives.
        assertEquals(558, store.getMscPkgId());
    }
}
