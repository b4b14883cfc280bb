/*
 * Drives StickyNotificationService through one life cycle. The show intent makes it a foreground
 * service with notification id 1231, later intents and direct start and stop calls flip the
 * pending flags and the manual VPN preferences, and the hide intent makes it stop itself.
 */
package com.zenrivio.safeconnectui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyNotificationServiceTest {

    @Test
    public void showStartStopAndHide() {
        Context context = RuntimeEnvironment.getApplication();
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // create() then startCommand(0, 1) delivers the show intent with start id 1; the later
        // intents use ids 2 and 3.
        StickyNotificationService service = Robolectric.buildService(StickyNotificationService.class,
                MSCIntents.STICKY_NOTIFICATION_SHOW.toIntent(context)).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1231, shadowOf(service).getLastForegroundNotificationId());

        // An action right after start finds the VPN manager ready.
        service.onStartCommand(MSCIntents.STICKY_NOTIFICATION_STOP_VPN.toIntent(context), 0, 2);
        assertNotNull(service.vpnMgr);

        service.startVpn();
        assertTrue(service.vpnStartPending);
        assertTrue(store.isVpnManualState());
        // Stopping clears the manual state and records a manual disconnect, the reverse of what
        // start set.
        service.stopVpn();
        assertTrue(service.vpnStopPending);
        assertFalse(store.isVpnManualState());
        assertTrue(store.isVpnManualDisconnected());

        service.onStartCommand(MSCIntents.STICKY_NOTIFICATION_HIDE.toIntent(context), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
