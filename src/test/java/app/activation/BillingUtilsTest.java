/*
 * Checks that BillingUtils.processPurchaseData2 takes the product id and token from a Play
 * Purchase, and the provision id and currency from the JSON payload built by buildPurchaseJson.
 */
package app.activation;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest {

    @Test
    public void purchaseKeepsItsSkuAndTakesDetailsFromThePayload() throws Exception {
        String payload = BillingUtils.buildPurchaseJson("p-9", "GPA.1", 365, "$47.88", "USD");
        // JSONObject.quote escapes the payload so that it nests as a JSON string inside
        // developerPayload.
        Purchase purchase = new Purchase("{\"productId\":\"msc_yearly_4788\",\"purchaseToken\":\"tok\","
                + "\"orderId\":\"GPA.1\",\"developerPayload\":" + org.json.JSONObject.quote(payload) + "}", "sig");

        GooglePurchaseData data = BillingUtils.processPurchaseData2(purchase);

        assertEquals("msc_yearly_4788", data.getProductId());
        assertEquals("tok", data.getPurchaseToken());
        assertEquals("p-9", data.getSubscriptionDetails().getProvisionId());
        assertEquals("USD", data.getSubscriptionDetails().getPriceCurrencyCode());
    }
}
