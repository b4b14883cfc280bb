/*
 * Drives EulaActivity from its start button to the screen that follows it, with StandInServer
 * started first. The click must clear the first-time-start flag. The test then idles the main
 * looper until a location-info activity is started for result, answers it with RESULT_CANCELED,
 * and checks which landing action follows. That action depends on the device and provisioning
 * state held in the store.
 */
package com.zenrivio.safeconnectui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void startActivatesThenAsksForLocationThenLands() throws Exception {
        AppStatics.reset();
        StandInServer.start();
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        eula.findViewById(R.id.btnStart).performClick();
        assertFalse(PolicyPreferenceStore.getInstance(eula).isFirstTimeStart());

        ShadowActivity.IntentForResult location = null;
        // Tries up to 1000 times with a 20 ms sleep each, about twenty seconds, running
        // main-looper work between reads until an activity-for-result has been started.
        for (int i = 0; i < 1000 && location == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            location = shadowOf(eula).getNextStartedActivityForResult();
        }
        assertNotNull("activation never finished", location);
        assertEquals("safeconnect.intent.location_info_activity", location.intent.getAction());
        assertEquals(1991, location.requestCode);

        // A cancelled location result must still let the flow go on to a landing screen.
        shadowOf(eula).receiveResult(location.intent, Activity.RESULT_CANCELED, null);
        String next = shadowOf(eula).getNextStartedActivity().getAction();
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(eula);
        // The expected action repeats the routing rule: main when the device is already added or
        // the provisioning id is empty, the quick tour otherwise. For example, a device that is
        // not added with a non-empty id goes to the quick tour.
        assertEquals(store.isDeviceAdded() || store.getUserProvisioningId().isEmpty()
                ? "safeconnect.intent.show_main" : "safeconnect.intent.show_quick_tour", next);
    }
}
