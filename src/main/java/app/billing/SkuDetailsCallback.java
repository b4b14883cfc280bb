/*
 * Receives product details from a lookup, or the response code on failure.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsCallback {
    void onSkuDetailsSuccessResponse(List<SkuDetails> skuDetailsList);
    void onSkuDetailsErrorResponse(int errorCode);
}
