package com.zenrivio.safeconnectui.billing.Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.lanrinor.vpn.VpnRemoteService;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.activation.ActivationListener;
import app.activation.RetroApiHelper;
import app.billing.BillingManager;
import app.billing.PaidStore;
import app.vpn3.VpnManager;
import app.vpn4.VpnConnectionManager;
import provider.VpnManagerProvider;
import standin.StandInServer;
import util.StickyNotificationUtils;

/** The plans come from the store: none without the Play Store; with a paid store a buy makes the provision premium. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeToPremiumActivityTest {

    @After
    public void tearDown() {
        BillingManager.getInstance().endConnection();
    }

    @Test
    public void opensWithNoPlansAndTheUpgradeButtonOffWhenTheStoreIsUnavailable() {
        UpgradeToPremiumActivity activity = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llPlansList_Upgrade)).getChildCount());
        assertFalse(((Button) activity.findViewById(R.id.btnUpgrade)).isEnabled());
    }

    @Test
    public void aPaidStoreListsItsPlanAndTheBuyIsRegisteredAndMakesTheProvisionPremium() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "device-1");
        StandInServer.start();
        freshProcessState(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setPurchasePlansJson("[{\"PlanID\":\"plan_1y\"}]");
        boolean[] registered = {false};
        RetroApiHelper.setListener(new ActivationListener() {
            public void onSuccess2(Object result) { registered[0] = true; }
            public void onError2(int code) { }
        });
        RetroApiHelper.initiateAnonymousRegistration(app);
        idleUntil(() -> registered[0]);
        PaidStore paid = PaidStore.install("{\"productId\":\"plan_1y\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\"}");

        UpgradeToPremiumActivity activity = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        idleUntil(() -> activity.plansLayout.getChildCount() == 1);
        Button upgrade = activity.findViewById(R.id.btnUpgrade);
        assertTrue(upgrade.isEnabled());
        upgrade.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnBuy).performClick();
        // Premium comes from the stand-in's provision info, which says so once the purchase was registered
        idleUntil(() -> StickyNotificationUtils.isPremium(app));
        assertEquals(Collections.singletonList("tok-1"), paid.acknowledged);
    }

    /** Singletons as a new process has them, with WorkManager and the VPN service binding that Android sets up. */
    private static void freshProcessState(Application app) throws Exception {
        PolicyPreferenceStore.instance = null;
        PolicyPreferenceStore.appContext = null;
        VpnConnectionManager.instance = null;
        VpnConnectionManager.appContext = null;
        VpnManager.instance = null;
        Field service = VpnManagerProvider.class.getDeclaredField("vpnService");
        service.setAccessible(true);
        service.set(null, null);
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnRemoteService.class),
                Robolectric.setupService(VpnRemoteService.class).onBind(new Intent()));
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
