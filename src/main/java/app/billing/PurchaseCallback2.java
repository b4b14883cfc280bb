/*
 * Callback receiving one purchase, or a billing response code on failure.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseCallback2 {
    void onPurchaseSuccessResponse(Purchase purchase);
    void onPurchaseErrorResponse(int errorCode);
}
