/*
 * Checks both buttons of ForceUpgradeActivity. Update must start an intent whose data is the store
 * details URI for this package. Later, with the don't-show checkbox ticked, must start main and
 * turn the force-upgrade flag off.
 */
package com.zenrivio.safeconnectui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.onboarding.ForceUpgrade.ForceUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeActivityTest {

    @Test
    public void updateOpensTheStoreAndLaterWithDontShowGoesToLanding() throws Exception {
        AppStatics.reset();
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class).setup().get();
        // The flag is switched on after setup so that the final assertion can only pass if the
        // later path turns it off.
        PolicyPreferenceStore.getInstance(activity).setForceUpgradeEnabled(true);
        activity.findViewById(R.id.btnUpdate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // The checkbox id comes from the baseuiframework resources. It is ticked before the later
        // click, and the final assertion expects that combination to clear the flag.
        activity.findViewById(com.zenrivio.baseuiframework.R.id.dontShowCheckbox).performClick();
        activity.findViewById(R.id.tvUpdateLater).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals("safeconnect.intent.show_main", landing.getAction());
        assertFalse(PolicyPreferenceStore.getInstance(activity).isForceUpgradeEnabled());
    }
}
