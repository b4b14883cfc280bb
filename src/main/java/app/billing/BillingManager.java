/*
 * Wraps the Play Billing client as one shared manager for subscription products: looking up
 * product details, launching a purchase, querying owned subscriptions and acknowledging a
 * purchase. Every public request goes through executeServiceRequest. It runs the request at once
 * when the client is ready, or after connecting, with one retry of setup. Each request parks its
 * caller's callback in a field that the asynchronous response reads and then clears, so a second
 * request of the same kind replaces the waiting callback. The client is built lazily from the
 * stored context.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class BillingManager implements PurchasesUpdatedListener {
    private final String tag = BillingManager.class.getSimpleName();
    /**
     * volatile lets the unlocked null check in getInstance see a fully built manager;
     * endConnection sets it back to null so the next getInstance builds a fresh one.
     */
    private static volatile BillingManager instance;
    private static final Object instanceLock = new Object();
    private BillingClient billingClient;
    /**
     * Each listener field holds the callback of the pending request of its kind; the response
     * handler clears it after delivery, so a later response finds null and is dropped.
     */
    private SkuDetailsCallback skuDetailsListener;
    private PurchaseCallback2 purchaseListener;
    private AcknowledgeCallback acknowledgeListener;
    private AcknowledgePurchaseResponseListener consumeListener;
    /**
     * Counts setup tries for the current request: executeServiceRequest counts the first,
     * startConnectionAndRun each retry, and a run resets it to 0.
     */
    private int reconnectAttempts;
    /**
     * Last context handed in by a public query or launch call; it is used only when billingClient
     * is null and a new client must be built.
     */
    private Context context;

    private BillingManager() {
    }

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both saw null from each building one.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public void querySkuDetails(Context context, final String sku, final SkuDetailsCallback skuDetailsCallback) {
        this.context = context;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                querySubscriptions(skuList, skuDetailsCallback);
            }
        });
    }

    public void querySkuDetailsList(Context context, final List<String> skuList, final SkuDetailsCallback skuDetailsCallback) {
        this.context = context;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                querySubscriptions(skuList, skuDetailsCallback);
            }
        });
    }

    /**
     * Only the first purchase in the list is delivered; a code other than 0 (OK) or an empty list
     * goes to the error callback with that code, and the listener is cleared either way.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list.size() > 0) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseSuccessResponse(list.get(0));
            }
        } else if (purchaseListener != null) purchaseListener.onPurchaseErrorResponse(billingResult.getResponseCode());

        purchaseListener = null;
    }

    /**
     * Only the token is sent to Play; the payload is captured by prepareConsumeListener and echoed
     * back on success. The client comes from the stored context, so an earlier call must have set
     * it if no client exists yet.
     */
    public void acknowledgePurchase(String purchaseToken, String devPayLoadData, AcknowledgeCallback acknowledgeCallback) {
        acknowledgeListener = acknowledgeCallback;
        executeServiceRequest(() -> {
            prepareConsumeListener(purchaseToken, devPayLoadData);
            AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            getBillingClient(context).acknowledgePurchase(consumeParams, consumeListener);
        });
    }

    /**
     * Example: executeServiceRequest sets reconnectAttempts to 1 and calls here; a failed setup
     * raises it to 2 and setup is tried again; if that also fails the check sees 2, runs the
     * request and resets to 0. A successful setup on either try runs it at once.
     */
    private void startConnectionAndRun(final Runnable executeOnSuccess) {
        getBillingClient(context).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // after two failed attempts the request runs anyway
                if (billingResult.getResponseCode() == 0 || reconnectAttempts == 2) {
                    executeOnSuccess.run();
                    reconnectAttempts = 0;
                    return;
                }
                reconnectAttempts++;
                startConnectionAndRun(executeOnSuccess);
            }
        });
    }

    /**
     * Drops the client and the singleton, so the next getInstance returns a new manager whose
     * listeners, context and counter start empty.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (instance != null)
            instance = null;
    }

    /**
     * The runnable runs either now on the caller's thread or later from the setup callback.
     */
    private synchronized void executeServiceRequest(Runnable runnable) {
        if (getBillingClient(context).isReady()) {
            runnable.run();
        } else {
            reconnectAttempts++;
            startConnectionAndRun(runnable);
        }
    }

    /**
     * Every lookup uses the subscription product type "subs"; the async response is routed through
     * handleSkuDetails.
     */
    private void querySubscriptions(List<String> skuList, SkuDetailsCallback skuDetailsCallback) {
        skuDetailsListener = skuDetailsCallback;
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        getBillingClient(context).querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                handleSkuDetails(billingResult, skuDetailsList);
            }
        });
    }

    /**
     * The client is built once, with this manager as purchase listener; later calls ignore their
     * context argument until endConnection clears the client.
     */
    private BillingClient getBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        return billingClient;
    }

    /**
     * Code 0 with an empty list still counts as failure, so the callback gets
     * onSkuDetailsErrorResponse(0).
     */
    private void handleSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == 0 && skuDetailsList.size() > 0) {
            if (skuDetailsListener != null) {
                skuDetailsListener.onSkuDetailsSuccessResponse(skuDetailsList);
            }
        } else {
            if (skuDetailsListener != null) {
                skuDetailsListener.onSkuDetailsErrorResponse(billingResult.getResponseCode());
            }
        }
        skuDetailsListener = null;
    }

    /**
     * The listener reads acknowledgeListener when the response arrives, so a newer
     * acknowledgePurchase call decides whose callback is notified.
     */
    private void prepareConsumeListener(String purchaseToken, String devPayLoadData) {
            consumeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (acknowledgeListener != null) {
                        if (billingResult.getResponseCode() == 0) {
                            acknowledgeListener.onAcknowledgeSuccessResponse(purchaseToken, devPayLoadData);
                        } else {
                            acknowledgeListener.onAcknowledgeErrorResponse(billingResult.getResponseCode());
                        }
                    }
                    acknowledgeListener = null;
                }
            };
    }

    /**
     * Stores the application context, not the activity; the activity only launches the flow. When
     * subscriptions are supported the result arrives later through onPurchasesUpdated; otherwise
     * the feature check's code is reported here.
     */
    public void launchPurchaseFlow(
            Activity activity, SkuDetails skuDetails, PurchaseCallback2 purchaseCallback) {
        context = activity.getApplicationContext();
        purchaseListener = purchaseCallback;
        executeServiceRequest(() -> {
            BillingResult billingResult =
                    getBillingClient(activity.getApplicationContext())
                            .isFeatureSupported("subscriptions");
            if (billingResult.getResponseCode() == 0) {
                BillingFlowParams billingParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                getBillingClient(context).launchBillingFlow(activity, billingParams);
            } else {
                purchaseListener.onPurchaseErrorResponse(billingResult.getResponseCode());
                purchaseListener = null;
            }
        });
    }

    /**
     * Like onPurchasesUpdated, only the first owned subscription is delivered, and an empty list
     * with code 0 is reported as onPurchaseErrorResponse(0).
     */
    public void queryPurchases(Context context, PurchaseCallback2 purchaseCallback2) {
        this.context = context;
        purchaseListener = purchaseCallback2;
        executeServiceRequest(() -> {
            getBillingClient(this.context).queryPurchasesAsync("subs", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> productDetailsList) {
                    if (billingResult.getResponseCode() == 0 && productDetailsList.size() > 0) {
                        if (purchaseListener != null)
                            purchaseListener.onPurchaseSuccessResponse(productDetailsList.get(0));
                    } else {
                        if (purchaseListener != null)
                            purchaseListener.onPurchaseErrorResponse(billingResult.getResponseCode());
                    }
                    purchaseListener = null;
                }
            });
        });
    }
}
