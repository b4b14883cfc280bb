/*
 * Drives the BillingManager singleton through a purchase twice. With no store client installed,
 * the failure callback gets -1 and no purchase arrives. With PaidStore installed, purchase and
 * acknowledgement answer within the call, so each result can be asserted on the next line.
 * Callbacks write into the shared answer array, and tearDown ends the singleton's connection after
 * each test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Plan JSON that SkuDetails parses; PaidStore copies its productId into the purchase it
     * reports.
     */
    private static final String PLAN = "{\"productId\":\"plan_1y\",\"type\":\"subs\",\"price\":\"$9.99\",\"subscriptionPeriod\":\"P1Y\"}";
    /**
     * Slot 0 receives the purchase from a success callback and slot 1 the boxed error code from a
     * failure callback.
     */
    private final Object[] answer = new Object[2];

    private final PurchaseCallback2 buyer = new PurchaseCallback2() {
        @Override
        public void onPurchaseSuccessResponse(Purchase purchase) {
            answer[0] = purchase;
        }

        @Override
        public void onPurchaseErrorResponse(int errorCode) {
            answer[1] = errorCode;
        }
    };

    @After
    public void tearDown() {
        BillingManager.getInstance().endConnection();
    }

    @Test
    public void buyWithoutPlayStoreIsAnsweredUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.getInstance().launchPurchaseFlow(activity, new SkuDetails(PLAN), buyer);
        assertNull(answer[0]);
        // -1 is autoboxed to Integer and compared with the stored Integer, so this passes only if
        // the failure callback ran with -1.
        assertEquals(-1, answer[1]);
    }

    @Test
    public void paidStoreBuysAndAcknowledges() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaidStore store = PaidStore.install(PLAN);
        BillingManager.getInstance().launchPurchaseFlow(activity, new SkuDetails(PLAN), buyer);
        // No waiting is needed because PaidStore calls onPurchasesUpdated inside
        // launchBillingFlow.
        Purchase purchase = (Purchase) answer[0];
        assertEquals(Collections.singletonList("plan_1y"), purchase.getSkus());

        final String[] acked = new String[2];
        AcknowledgeCallback acker = new AcknowledgeCallback() {
            @Override
            public void onAcknowledgeSuccessResponse(String purchaseToken, String developerPayLoad) {
                acked[0] = purchaseToken;
                acked[1] = developerPayLoad;
            }

            @Override
            public void onAcknowledgeErrorResponse(int acknowledgeResponseCode) {
            }
        };
        // PaidStore records the token before calling the listener, so both the callback fields and
        // store.acknowledged are already set when the assertions run.
        BillingManager.getInstance().acknowledgePurchase(purchase.getPurchaseToken(), "payload", acker);
        assertEquals("tok-1", acked[0]);
        assertEquals("payload", acked[1]);
        assertEquals(Collections.singletonList("tok-1"), store.acknowledged);
        // a later acknowledgement reports its own token, not the first one's
        BillingManager.getInstance().acknowledgePurchase("tok-2", "payload-2", acker);
        assertEquals("tok-2", acked[0]);
    }
}
