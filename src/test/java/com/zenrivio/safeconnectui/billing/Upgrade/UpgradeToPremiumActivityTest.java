package com.zenrivio.safeconnectui.billing.Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** Without the Play Store no plans can be had: the screen opens with no plan and no upgrade to buy. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeToPremiumActivityTest {

    @Test
    public void opensWithNoPlansAndTheUpgradeButtonOffWhenTheStoreIsUnavailable() {
        UpgradeToPremiumActivity activity = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llPlansList_Upgrade)).getChildCount());
        assertFalse(((Button) activity.findViewById(R.id.btnUpgrade)).isEnabled());
    }
}
