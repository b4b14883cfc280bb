/*
 * Sends the stored Google Play purchase to the provisioning purchase endpoint and reports the
 * outcome to a ResponseCallback. execute stores the listener and starts a worker thread. That
 * thread reads the saved purchase JSON and account fields from PolicyPreferenceStore, builds a
 * PurchaseRequest with a nested OrderRequest and PurchaseTrackingRequest, and enqueues it through
 * a Retrofit service. Server results reach the listener from the Retrofit callbacks; exceptions
 * thrown before the enqueue are posted to it on the main thread.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.ApiClient;
import api.ApiCredentials;
import app.activation.BillingUtils;
import app.activation.GooglePurchaseData;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.OrderRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.PurchaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.PurchaseTrackingRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.task.RequestTask;
import app.task.ResponseCallback;

public final class PurchaseTask extends RequestTask {

    public Context context;
    /**
     * Set by execute before the worker thread starts, so the thread and both Retrofit callbacks
     * see the listener passed to that call; a second execute replaces it for any run still
     * pending.
     */
    public ResponseCallback listener;

    public PurchaseTask(Context context) {
        this.context = context;
    }

    public static PurchaseTask create(Context context) {
        return new PurchaseTask(context);
    }

    @Override
    public void execute(ResponseCallback listener) {
        this.listener = listener;
        // Preference reads, Gson and JSON parsing and Retrofit setup all run on this new thread,
        // so execute returns at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The credential string is joined to the path with no separator, so it must
                    // end with a slash.
                    String purchaseUrl = ApiCredentials.getCredential(context, 1) + "api/v1/provision/purchase";
                    PolicyPreferenceStore policyPreferenceStore = PolicyPreferenceStore.getInstance(context);
                    GooglePurchaseData purchaseInfo = new Gson().fromJson(policyPreferenceStore.getGooglePlayPurchaseData(), GooglePurchaseData.class);
                    // If no purchase data is stored, or it parses to null, the thread ends without
                    // calling the listener.
                    if (purchaseInfo != null) {
                        // A missing subscription details object throws NullPointerException here,
                        // which the generic catch reports; subscriptionFreq holds the order id.
                        final String subscriptionFreq = purchaseInfo.getSubscriptionDetails().getOrderId();
                        String paymentTransactionId = purchaseInfo.getPurchaseToken();
                        String packageName = DeviceUtils2.getPackageName(context);
                        String sku = purchaseInfo.getProductId();
                        String developerPayload = purchaseInfo.getDeveloperPayload();
                        int subscriptionQuantity = purchaseInfo.getSubscriptionDetails().getSubscriptionPeriod();
                        String price = BillingUtils.formatPrice(purchaseInfo.getSubscriptionDetails().getPrice());
                        // The developer payload must be a JSON object with a price_currency_code
                        // string, otherwise JSONException is thrown and handled below.
                        String priceCurrencyCode = new JSONObject(developerPayload).getString("price_currency_code");
                        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        String gaid = PolicyPreferenceStore.getInstance(context).getAfClientGaid();
                        PurchaseTrackingRequest purchaseTracking = new PurchaseTrackingRequest(appsFlyerId, gaid, price, priceCurrencyCode);
                        OrderRequest order = new OrderRequest(subscriptionFreq, paymentTransactionId, packageName, "GoogleStore", sku, subscriptionQuantity, true, purchaseTracking);
                        // Account fields come from the preference store, read fresh on each run,
                        // plus the device locale code; the order is nested last.
                        PurchaseRequest purchaseRequest = new PurchaseRequest(policyPreferenceStore.getUserProvisioningId(), policyPreferenceStore.getUserEmail(), policyPreferenceStore.getMscAffId(), PolicyPreferenceStore.getInstance(context).getMscPkgId(), DeviceUtils2.getLocaleCode(context), policyPreferenceStore.getCspAppId(), policyPreferenceStore.getCspClientId(), order);
                        // This JSON string is used only for the debug log and for createRetrofit;
                        // the service call itself is given the object, not this string.
                        String request = new Gson().toJson(purchaseRequest);
                        // The isLoggable check skips building the long log string when debug
                        // logging is off.
                        if (LoggerFacade.isLoggable("Purchase", Log.DEBUG))
                            LoggerFacade.debug("Purchase", "MSC.RetroAPI.Purchase URL = " + purchaseUrl + ", MSC.RetroAPI.Purchase.request = " + request);
                        ApiEndpointInterface apiService = ApiClient.createRetrofit(context, purchaseUrl, request, 1).create(ApiEndpointInterface.class);
                        Call<Object> purchase = apiService.purchase(purchaseRequest);

                        purchase.enqueue(new Callback<Object>() {
                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                if (LoggerFacade.isLoggable("Purchase", Log.ERROR))
                                    LoggerFacade.error("Purchase", "MSC.RetroAPI.Purchase.request failed, error = " + t.getMessage(), t);
                                // The first argument is always empty, and the throwable's message
                                // may be null.
                                PurchaseTask.this.listener.onError("", t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if (LoggerFacade.isLoggable("Purchase", Log.DEBUG))
                                    LoggerFacade.debug("Purchase", "MSC.RetroAPI.Purchase.onResponse.posted? " + response.isSuccessful());

                                // Retrofit counts any status from 200 to 299 as successful; the
                                // parsed body, possibly null, goes to onSuccess.
                                if (response.isSuccessful()) {
                                    if (LoggerFacade.isLoggable("Purchase", Log.DEBUG))
                                        LoggerFacade.debug("Purchase", "MSC.RetroAPI.Purchase.onResponse.response = " + response.body());
                                    PurchaseTask.this.listener.onSuccess("", response.body());
                                } else {
                                    if (LoggerFacade.isLoggable("Purchase", Log.ERROR))
                                        LoggerFacade.error("Purchase", "MSC.RetroAPI.Purchase.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                    // For other statuses only the HTTP reason phrase is passed on;
                                    // the error body is not read.
                                    PurchaseTask.this.listener.onError("", response.message());
                                }
                            }
                        });
                    }
                } catch (JSONException jex) {
                    // This is thrown when the payload is not JSON or lacks the currency code. Like
                    // any exception before enqueue, it is logged and passed to the listener.
                    if (LoggerFacade.isLoggable("Purchase", Log.ERROR))
                        LoggerFacade.error("Purchase", "MSC.RetroAPI.Purchase.Exception = " + jex.getMessage());
                    // Posting to the main looper makes errors raised before the enqueue reach the
                    // listener on the main thread instead of this worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> PurchaseTask.this.listener.onError("", jex.getMessage()));
                } catch (Exception e) {
                    if (LoggerFacade.isLoggable("Purchase", Log.ERROR))
                        LoggerFacade.error("Purchase", "MSC.RetroAPI.Purchase.Exception = " + e.getMessage());
                    new Handler(Looper.getMainLooper()).post(() -> PurchaseTask.this.listener.onError("", e.getMessage()));
                }
            }
        });
        // The result arrives later through the listener; nothing is returned here.
        thread.start();

    }
}
