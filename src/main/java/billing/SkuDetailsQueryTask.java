/*
 * Runs a SKU details query on BillingClientImpl for the stored type and list, then forwards the
 * outcome to a SkuDetailsResponseListener. call always returns null.
 */
package billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.concurrent.Callable;

/** A {@link Callable} implementation that is used to query SKU details. */
public final class SkuDetailsQueryTask implements Callable {

    private final BillingClientImpl client;
    private final String productType;
    private final List<String> skuList;
    private final SkuDetailsResponseListener listener;

    SkuDetailsQueryTask(
            BillingClientImpl client,
                String productType,
                List<String> skuList,
                String extraParams,
                SkuDetailsResponseListener listener) {
        this.client = client;
        this.productType = productType;
        this.skuList = skuList;
        this.listener = listener;
    }

    @Override
    public Object call() {
        SkuDetailsResult skuDetailsResult =
                client.querySkuDetails(productType, skuList,  null);
        // The response code and debug message of the SkuDetailsResult are turned into the a_2
        // result by b_2.a before the listener sees them.
        com.android.billingclient.api.a_2 billingResult =
                com.android.billingclient.api.b_2.a(
                        skuDetailsResult.getResponseCode(), skuDetailsResult.getDebugMessage());
        // The list goes to the listener exactly as returned, with no replacement for null, unlike
        // ProductDetailsFetchTask.
        List<SkuDetails> skuDetailsList = skuDetailsResult.getSkuDetailsList();
        // The listener runs on whichever thread executes call, and any exception it throws
        // propagates out of call.
        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
        return null;
    }
}
