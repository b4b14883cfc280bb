/*
 * Exercises ZenbeDexActivity and its buttons. tvNext steps the ViewPager and, on the last page,
 * starts main, marks the tour over and finishes the activity. tvSkip starts main. The
 * activation-code link opens the activation web screen with type 3, and free trial opens
 * UpgradeToPremiumActivity flagged as coming from the quick tour.
 */
package com.zenrivio.safeconnectui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.billing.Upgrade.UpgradeToPremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenbeDexActivityTest {

    @Test
    public void nextWalksThePagesAndTheLastOneLands() {
        ZenbeDexActivity tour = Robolectric.buildActivity(ZenbeDexActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.view_pager);
        // The first click moves from page 0 to page 1. The second reaches page 2, and the third,
        // pressed on that page, lands on main.
        tour.findViewById(R.id.tvNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        tour.findViewById(R.id.tvNext).performClick();
        tour.findViewById(R.id.tvNext).performClick();
        assertEquals("safeconnect.intent.show_main", shadowOf(tour).getNextStartedActivity().getAction());
        assertTrue(PolicyPreferenceStore.getInstance(tour).isZenbeDexOver());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void skipLandsAndTheCodeButtonOpensTheCodePage() {
        ZenbeDexActivity tour = Robolectric.buildActivity(ZenbeDexActivity.class).setup().get();
        tour.findViewById(R.id.tvHaveAnActivationcode).performClick();
        // The code intent is read first because it was started first; the shadow hands back
        // started intents in order.
        Intent code = shadowOf(tour).getNextStartedActivity();
        assertEquals("safeconnect.intent.show_activation_web_screen", code.getAction());
        // The default of 0 makes a missing extra fail the comparison with 3.
        assertEquals(3, code.getIntExtra("activation_type", 0));
        tour.findViewById(R.id.tvSkip).performClick();
        assertEquals("safeconnect.intent.show_main", shadowOf(tour).getNextStartedActivity().getAction());
    }

    @Test
    public void freeTrialOpensTheUpgradeScreenFromTheTour() {
        ZenbeDexActivity tour = Robolectric.buildActivity(ZenbeDexActivity.class).setup().get();
        tour.findViewById(R.id.btnFreeTrial).performClick();
        Intent upgrade = shadowOf(tour).getNextStartedActivity();
        // Resolving through the package manager checks which activity the intent reaches, whether
        // the intent is explicit or matched by action.
        assertEquals(UpgradeToPremiumActivity.class.getName(), tour.getPackageManager().resolveActivity(upgrade, 0).activityInfo.name);
        assertTrue(upgrade.getBooleanExtra("is_from_quick_tour", false));
    }
}
