package com.zenrivio.safeconnectui.billing.Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import app.activation.ActivationListener;
import app.activation.RetroApiHelper;
import app.billing.BillingManager;
import app.billing.PaidStore;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnLogin;
import standin.Backend;
import standin.StandInServer;
import util.StickyNotificationUtils;

/**
 * The plans come from the store: none without the Play Store; with a paid store, and the backend
 * stand-in told by the test that the store's order was paid, a buy makes the provision premium.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeToPremiumActivityTest {
    /**
     * The default predicate is captured when the test instance is built, so tearDown can restore
     * it after a test replaces it.
     */
    private final Predicate<JsonObject> unpaid = Backend.orderPaid;

    @After
    public void tearDown() {
        BillingManager.getInstance().endConnection();
        Backend.orderPaid = unpaid;
    }

    @Test
    public void opensWithNoPlansAndTheUpgradeButtonOffWhenTheStoreIsUnavailable() {
        UpgradeToPremiumActivity activity = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        // Five seconds of main-looper time pass before the empty plan list and the disabled button
        // are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llPlansList_Upgrade)).getChildCount());
        assertFalse(((Button) activity.findViewById(R.id.btnUpgrade)).isEnabled());
    }

    /** A new anonymous provision with the VPN session back; a store that sells plan_1y; the screen's buy tapped. */
    private static PaidStore buyThePlan(Application app) throws Exception {
        PolicyPreferenceStore.instance = null; // this test's store, not one left by an earlier test
        PolicyPreferenceStore.appContext = null;
        VpnConnectionManager vpn = VpnLogin.login(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        // The plan list names plan_1y, the product the paid store below sells, so exactly one plan
        // row is expected.
        store.setPurchasePlansJson("[{\"PlanID\":\"plan_1y\"}]");
        boolean[] registered = {false};
        // The listener flags when anonymous registration succeeds, and the wait below depends on
        // that flag.
        RetroApiHelper.setListener(new ActivationListener() {
            public void onSuccess2(Object result) { registered[0] = true; }
            public void onError2(int code) { }
        });
        boolean[] loggedInAgain = {false};
        // The session callback flags when the VPN logs in after the provision change.
        vpn.setSessionCallback(() -> loggedInAgain[0] = true);
        RetroApiHelper.initiateAnonymousRegistration(app);
        VpnLogin.idleUntil(() -> registered[0]);
        // the new provision id logs the VPN out and, 3 s later, in again
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        VpnLogin.idleUntil(() -> loggedInAgain[0]);
        PaidStore paid = PaidStore.install("{\"productId\":\"plan_1y\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\"}");

        UpgradeToPremiumActivity activity = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        // The test waits until the store's product is listed as a single plan before checking the
        // upgrade button.
        VpnLogin.idleUntil(() -> activity.plansLayout.getChildCount() == 1);
        Button upgrade = activity.findViewById(R.id.btnUpgrade);
        assertTrue(upgrade.isEnabled());
        upgrade.performClick();
        // Idling after the upgrade tap lets the buy view appear before btnBuy is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnBuy).performClick();
        return paid;
    }

    @Test
    public void aPaidStoreListsItsPlanAndTheBuyIsRegisteredAndMakesTheProvisionPremium() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only an order whose purchase_token is tok-1 counts as paid, the token the store's
        // acknowledgement is checked against below.
        Backend.orderPaid = order -> "tok-1".equals(order.get("purchase_token").getAsString());
        PaidStore paid = buyThePlan(app);
        // Premium comes from the stand-in's provision info, which says so once the purchase was registered
        VpnLogin.idleUntil(() -> StickyNotificationUtils.isPremium(app));
        // The store acknowledged exactly that one purchase.
        assertEquals(Collections.singletonList("tok-1"), paid.acknowledged);
    }

    @Test
    public void anOrderTheBackendRefusesLeavesTheProvisionFreeAndThePurchasePending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        buyThePlan(app);
        // With the default predicate the order is refused, and the test waits until the helper's
        // listener has been cleared before checking.
        VpnLogin.idleUntil(() -> RetroApiHelper.getListener() == null);
        assertFalse(StickyNotificationUtils.isPremium(app));
        // The Play purchase is still recorded as done while the provision stays free.
        assertTrue(PolicyPreferenceStore.getInstance(app).isGooglePlayPurchaseDone());
    }
}
