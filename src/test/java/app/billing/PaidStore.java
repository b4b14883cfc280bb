/*
 * Puts a BillingClient subclass into BillingManager's private billingClient field by reflection.
 * Its methods answer on the caller's thread with response code 0, or do nothing. launchBillingFlow
 * sends BillingManager.onPurchasesUpdated a purchase of the first plan with token tok-1.
 * acknowledgePurchase logs each token in call order, and the connection, readiness and feature
 * checks always report success. Tests can therefore assert right after each call without waiting;
 * install has to run before the manager is used.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-only store that answers paid: it sells the given plans and buys complete at once. */
public class PaidStore extends BillingClient {
    /**
     * Response code 0 is BillingClient.BillingResponseCode.OK, and every answer reuses this one
     * result.
     */
    public static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
    /**
     * Given to SkuDetails listeners as is. launchBillingFlow sells only plans.get(0) whatever the
     * flow params name, so install needs at least one plan.
     */
    public final List<SkuDetails> plans = new ArrayList<>();
    /**
     * Tokens from acknowledgePurchase, in call order, with duplicates kept.
     */
    public final List<String> acknowledged = new ArrayList<>();
    private final BillingManager manager;

    /**
     * Private, so install is the only way to get a store that is also wired into the manager.
     */
    private PaidStore(BillingManager manager) {
        this.manager = manager;
    }

    /** Hands this store to the app's BillingManager in place of the Play client. */
    public static PaidStore install(String... planJson) throws Exception {
        PaidStore store = new PaidStore(BillingManager.getInstance());
        for (String json : planJson) {
            store.plans.add(new SkuDetails(json));
        }
        // getDeclaredField looks only at fields BillingManager declares itself and throws
        // NoSuchFieldException if there is none with this name; setAccessible allows writing a
        // private field.
        Field field = BillingManager.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        // The client is replaced on the instance getInstance returned, so later calls reach this
        // store as long as getInstance keeps returning that object.
        field.set(store.manager, store);
        return store;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // If no plans were installed this throws IndexOutOfBoundsException, which the catch
            // below wraps.
            SkuDetails sku = plans.get(0);
            // The JSON names the plan's SKU as productId with token tok-1 and marks it
            // unacknowledged; the Purchase constructor can throw JSONException, which is why the
            // try is there.
            manager.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(
                    "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku.getSku() + "\",\"purchaseToken\":\"tok-1\",\"acknowledged\":false,\"autoRenewing\":true}", "sig")));
        } catch (Exception e) {
            // Rethrown unchecked because launchBillingFlow declares no checked exceptions.
            throw new IllegalStateException(e);
        }
        return OK;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Hands over the live plans list instead of a copy.
        listener.onSkuDetailsResponse(OK, plans);
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(OK);
    }

    @Override
    public void endConnection() {
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        return null;
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        // An empty list reports that the account owns no purchases of the type.
        listener.onQueryPurchasesResponse(OK, new ArrayList<Purchase>());
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
    }
}
