/*
 * Re-sends a Google Play purchase saved in preferences to the provisioning server as an anonymous
 * registration. execute stores the callback and starts a thread that parses the saved purchase
 * JSON. The thread combines that data with the stored price, period and tracking ids into an
 * OrderRequest. It adds a DeviceRequest for this device and wraps both in a
 * MigratePurchaseRequest. The call is enqueued through Retrofit: its AnonymousRegistrationResponse
 * goes to onSuccess, and HTTP errors and transport failures go to onError. Without saved purchase
 * data nothing is sent, and exceptions while building the request are posted to the main thread.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.DeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.MigratePurchaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.OrderRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.PurchaseTrackingRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.AnonymousRegistrationResponse;

import api.ApiClient;
import api.ApiCredentials;
import app.activation.BillingUtils;
import app.activation.GooglePurchaseData;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.task.RequestTask;
import app.task.ResponseCallback;

public final class MigratePurchaseSender extends RequestTask {

  private static final String TAG = "MigratePurchase";

  private Context context;
  private ResponseCallback callback;

  public MigratePurchaseSender(Context context) {
    this.context = context;
  }

  public static MigratePurchaseSender newInstance(Context context) {
    return new MigratePurchaseSender(context);
  }

  @Override
  public void execute(ResponseCallback callback) {
    this.callback = callback;
    Thread thread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  // Takes its base from getCredential with 1, not the 2 used by the EULA and
                  // provision info requests, and appends the path without adding a separator.
                  String MIGRATE_PURCHASE_URL =
                      ApiCredentials.getCredential(context, 1)
                          + "api/v1/provision/purchase/register";
                  PolicyPreferenceStore preferenceStore =
                      PolicyPreferenceStore.getInstance(context);

                  // Gson returns null when the stored string is null or empty, which the check
                  // below treats as nothing to send. Malformed JSON throws a JsonSyntaxException
                  // and ends in the catch block.
                  GooglePurchaseData googlePurchaseData =
                      new Gson()
                          .fromJson(
                              preferenceStore.getGooglePlayPurchaseData(),
                              GooglePurchaseData.class);

                  // The request is built and sent only when purchase data was parsed; otherwise
                  // run ends without calling the callback.
                  if (googlePurchaseData != null) {
                    // The order id from the subscription details fills the first OrderRequest
                    // value. If getSubscriptionDetails returns null, the resulting
                    // NullPointerException is reported by the catch block.
                    String productCategory =
                        googlePurchaseData.getSubscriptionDetails().getOrderId();
                    String receiptId = googlePurchaseData.getPurchaseToken();
                    String store = DeviceUtils2.getPackageName(context);
                    String sku = googlePurchaseData.getProductId();
                    int subscriptionPeriod = preferenceStore.getSubscriptionPeriod();
                    // The stored price goes through BillingUtils.formatPrice before it is sent,
                    // while the currency code is sent exactly as stored.
                    String price =
                        BillingUtils.formatPrice(preferenceStore.getSubscriptionPrice());
                    String currency = preferenceStore.getSubscriptionCurrencyCode();
                    // The AppsFlyer UID and the value from getAfClientGaid go into the purchase
                    // tracking event together with the price and currency.
                    String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    String gaId = preferenceStore.getAfClientGaid();
                    PurchaseTrackingRequest eventData =
                        new PurchaseTrackingRequest(afId, gaId, price, currency);

                    // The app's package name is passed as the third value. The text GoogleStore
                    // and the flag true are fixed for every send.
                    OrderRequest orderRequest =
                        new OrderRequest(
                            productCategory,
                            receiptId,
                            store,
                            "GoogleStore",
                            sku,
                            subscriptionPeriod,
                            true,
                            eventData);

                    // Device identity is rebuilt on each run from the device id, the model name,
                    // the platform name and the stored client id.
                    String deviceId = DeviceUtils2.getDeviceId(context);
                    DeviceRequest deviceRequest =
                        new DeviceRequest(
                            deviceId,
                            Build.MODEL,
                            DeviceUtils2.getPlatformName(context),
                            PolicyPreferenceStore.getInstance(context).getCspClientId());

                    // Combines the order and device parts with the fixed text anonymous, the
                    // stored MscAffId and MscPkgId values, the locale and the CspAppId.
                    MigratePurchaseRequest registrationRequest =
                        new MigratePurchaseRequest(
                            "anonymous",
                            preferenceStore.getMscAffId(),
                            preferenceStore.getMscPkgId(),
                            DeviceUtils2.getLocaleCode(context),
                            preferenceStore.getCspAppId(),
                            orderRequest,
                            deviceRequest);

                    String request = new Gson().toJson(registrationRequest);
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                      LoggerFacade.debug(
                          TAG,
                          "MSC.RetroAPI.MP URL = "
                              + MIGRATE_PURCHASE_URL
                              + ", MSC.RetroAPI.MP.request = "
                              + request);
                    }

                    // The client is built with index 1, the same one used for the base URL above.
                    ApiEndpointInterface apiService =
                        ApiClient.createRetrofit(
                                context, MIGRATE_PURCHASE_URL, request, 1)
                            .create(ApiEndpointInterface.class);

                    Call<AnonymousRegistrationResponse> call =
                        apiService.migratePurchase(registrationRequest);
                    call.enqueue(
                        new Callback<AnonymousRegistrationResponse>() {
                          @Override
                          public void onResponse(
                              Call<AnonymousRegistrationResponse> call,
                              Response<AnonymousRegistrationResponse> response) {
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                              LoggerFacade.debug(
                                  TAG,
                                  "MSC.RetroAPI.MP.onResponse.posted? "
                                      + response.isSuccessful());
                            }
                            if (response.isSuccessful()) {
                              if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(
                                    TAG,
                                    "MSC.RetroAPI.MP.onResponse.response = "
                                        + response.body());
                              }
                              // The parsed AnonymousRegistrationResponse is handed over as is;
                              // storing anything from it is left to the callback.
                              callback.onSuccess("", response.body());
                            } else {
                              if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                                LoggerFacade.error(
                                    TAG,
                                    "MSC.RetroAPI.MP.onResponse.response.code() = "
                                        + response.code()
                                        + ", response.body() = "
                                        + response.message());
                              }
                              callback.onError("", response.message());
                            }
                          }

                          @Override
                          public void onFailure(
                              Call<AnonymousRegistrationResponse> call, Throwable t) {
                            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                              LoggerFacade.error(
                                  TAG,
                                  "MSC.RetroAPI.MP.request failed, error = "
                                      + t.getMessage(),
                                  t);
                            }
                            callback.onError("", t.getMessage());
                          }
                        });
                  }
                } catch (Exception e) {
                  if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                    LoggerFacade.error(
                        TAG, "MSC.RetroAPI.MP.Exception = " + e.getMessage());
                  }
                  // Posted to the main looper, so in this path the callback runs on the main
                  // thread rather than on the worker thread.
                  new Handler(Looper.getMainLooper()).post(() -> callback.onError("", e.getMessage()));
                }
              }
            });
    thread.start();
  }
}
