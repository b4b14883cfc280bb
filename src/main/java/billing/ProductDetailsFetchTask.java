/*
 * Callable that fetches details for one product type through BillingClientImpl.fetchProductDetails
 * and reports the billing result and list to a PurchaseHistoryResponseListener, then returns null.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.List;
import java.util.concurrent.Callable;

public final class ProductDetailsFetchTask implements Callable {
  private final String productType;
  private final PurchaseHistoryResponseListener listener;
  private final BillingClientImpl billingClient;

  ProductDetailsFetchTask(
      BillingClientImpl billingClient,
      String productType,
      PurchaseHistoryResponseListener listener) {
    this.productType = productType;
    this.listener = listener;
    this.billingClient = billingClient;
  }

  @Override
  public Object call() throws Exception {
    // If fetchProductDetails throws, the exception leaves call and the listener is never invoked.
    ProductDetailsResult productDetailsResult =
        BillingClientImpl.fetchProductDetails(billingClient, productType, 9);
    List productDetailsList = null;
    // When the result has no list, the listener receives zzco.x() in place of null.
    if (productDetailsResult.getDetailsList() != null) {
      productDetailsList = productDetailsResult.getDetailsList();
    } else {
      productDetailsList = zzco.x();
    }
    listener.onResponse(productDetailsResult.getBillingResult(), productDetailsList);
    return null;
  }
}
