/*
 * Checks that subscription details written through getSubscriptionDetails survive a Gson round
 * trip and belong to their own GooglePurchaseData instance.
 */
package app.activation;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class GooglePurchaseDataTest {

    @Test
    public void detailsSurviveTheStoredJsonAndStayPerInstance() {
        GooglePurchaseData data = new GooglePurchaseData();
        data.getSubscriptionDetails().setProvisionId("p-1");
        data.getSubscriptionDetails().setPrice("$9.99");
        data.getSubscriptionDetails().setSubscriptionPeriod(365);
        GooglePurchaseData other = new GooglePurchaseData();
        other.getSubscriptionDetails().setProvisionId("p-2");

        GooglePurchaseData back = new Gson().fromJson(new Gson().toJson(data), GooglePurchaseData.class);

        assertEquals("p-1", back.getSubscriptionDetails().getProvisionId());
        assertEquals("$9.99", back.getSubscriptionDetails().getPrice());
        assertEquals(365, back.getSubscriptionDetails().getSubscriptionPeriod());
        // If the details were shared between instances, setting p-2 on the second instance would
        // show up here.
        assertEquals("p-1", data.getSubscriptionDetails().getProvisionId());
    }
}
