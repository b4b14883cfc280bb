package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callback that notifies when a SKU details request has finished.
 */
@Deprecated
public interface SkuDetailsResponseListener {

    /**
     * Called when a SKU details query has finished.
     * @param result Billing result object with info on the query.
     * @param skuDetailsList List of retrieved SKU details.
     */
    void onSkuDetailsResponse(@NonNull com.android.billingclient.api.a_2 result,
            List<SkuDetails> skuDetailsList);
}
