package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import billing.a_2;
import billing.b_2;
import billing.c_2;
import billing.e_2;
import billing.f_2;
import billing.i_2;
import billing.j_2;
import billing.k_2;
import billing.l_2;
import billing.m_2;

public class BillingManager implements j_2 {
    private final String tag = BillingManager.class.getSimpleName();
    private static volatile BillingManager instance;
    private static final Object instanceLock = new Object();
    private c_2 billingClient;
    private SkuDetailsCallback skuDetailsListener;
    private PurchaseCallback2 purchaseListener;
    private AcknowledgeCallback acknowledgeListener;
    private b_2 consumeListener;
    private int reconnectAttempts;
    private Context context;

    private BillingManager() {
    }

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

    @Override
    public void a(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.b() == 0 && list.size() > 0) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseSuccessResponse(list.get(0));
            }
        } else if (purchaseListener != null) purchaseListener.onPurchaseErrorResponse(billingResult.b());

        purchaseListener = null;
    }

    public void acknowledgePurchase(String purchaseToken, String devPayLoadData, AcknowledgeCallback acknowledgeCallback) {
        acknowledgeListener = acknowledgeCallback;
        executeServiceRequest(() -> {
            prepareConsumeListener(purchaseToken, devPayLoadData);
            a_2 consumeParams = a_2.b()
                    .b(purchaseToken)
                    .a();
            getBillingClient(context).a(consumeParams, consumeListener);
        });
    }

    private void startConnectionAndRun(final Runnable executeOnSuccess) {
        getBillingClient(context).i(new e_2() {
            @Override
            public void b() {
            }

            @Override
            public void a(BillingResult billingResult) {
                // after two failed attempts the request runs anyway
                if (billingResult.b() == 0 || reconnectAttempts == 2) {
                    executeOnSuccess.run();
                    reconnectAttempts = 0;
                    return;
                }
                reconnectAttempts++;
                startConnectionAndRun(executeOnSuccess);
            }
        });
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.b();
            billingClient = null;
        }
        if (instance != null)
            instance = null;
    }

    private synchronized void executeServiceRequest(Runnable runnable) {
        if (getBillingClient(context).d()) {
            runnable.run();
        } else {
            reconnectAttempts++;
            startConnectionAndRun(runnable);
        }
    }

    private void querySubscriptions(List<String> skuList, SkuDetailsCallback skuDetailsCallback) {
        skuDetailsListener = skuDetailsCallback;
        l_2.a_2 params =
                l_2.c();
        params.b(skuList).c("subs");
        getBillingClient(context).h(params.a(), new m_2() {
            @Override
            public void a(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                handleSkuDetails(billingResult, skuDetailsList);
            }
        });
    }

    private c_2 getBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = c_2.f(context)
                    .d(this)
                    .b()
                    .a();
        }
        return billingClient;
    }

    private void handleSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.b() == 0 && skuDetailsList.size() > 0) {
            if (skuDetailsListener != null) {
                skuDetailsListener.onSkuDetailsSuccessResponse(skuDetailsList);
            }
        } else {
            if (skuDetailsListener != null) {
                skuDetailsListener.onSkuDetailsErrorResponse(billingResult.b());
            }
        }
        skuDetailsListener = null;
    }

    private void prepareConsumeListener(String purchaseToken, String devPayLoadData) {
        if (consumeListener == null)
            consumeListener = new b_2() {
                @Override
                public void a(BillingResult billingResult) {
                    if (acknowledgeListener != null) {
                        if (billingResult.b() == 0) {
                            acknowledgeListener.onAcknowledgeSuccessResponse(purchaseToken, devPayLoadData);
                        } else {
                            acknowledgeListener.onAcknowledgeErrorResponse(billingResult.b());
                        }
                    }
                    acknowledgeListener = null;
                }
            };
    }

    public void launchPurchaseFlow(
            Activity activity, SkuDetails skuDetails, PurchaseCallback2 purchaseCallback) {
        context = activity.getApplicationContext();
        purchaseListener = purchaseCallback;
        executeServiceRequest(() -> {
            BillingResult billingResult =
                    getBillingClient(activity.getApplicationContext())
                            .c("subscriptions");
            if (billingResult.b() == 0) {
                f_2 billingParams =
                        f_2.a()
                                .b(skuDetails)
                                .a();
                getBillingClient(context).e(activity, billingParams);
            } else {
                purchaseListener.onPurchaseErrorResponse(billingResult.b());
                purchaseListener = null;
            }
        });
    }

    public void queryPurchases(Context context, PurchaseCallback2 purchaseCallback2) {
        this.context = context;
        purchaseListener = purchaseCallback2;
        executeServiceRequest(() -> {
            k_2.a_2 productDetailsParamsBuilder = k_2.a().b("subs");
            getBillingClient(this.context).g(productDetailsParamsBuilder.a(), new i_2() {
                @Override
                public void a(@NonNull BillingResult billingResult, @NonNull List<Purchase> productDetailsList) {
                    if (billingResult.b() == 0 && productDetailsList.size() > 0) {
                        if (purchaseListener != null)
                            purchaseListener.onPurchaseSuccessResponse(productDetailsList.get(0));
                    } else {
                        if (purchaseListener != null)
                            purchaseListener.onPurchaseErrorResponse(billingResult.b());
                    }
                    purchaseListener = null;
                }
            });
        });
    }
}
