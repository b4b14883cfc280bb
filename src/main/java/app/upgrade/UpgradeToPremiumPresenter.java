/*
 * Drives the upgrade screen: it loads purchasable subscription products, and on an upgrade click
 * takes one of three purchase paths chosen from flags in the policy preference store. A Play
 * purchase runs through BillingManager: the purchase callback fills googlePurchaseData,
 * acknowledges it, then saves it and hands off to the backend helper. Helper results come back to
 * onSuccess2, which routes by pendingRequestCode to the backend purchase, the SDK purchase or the
 * trial-started screen. The SDK purchase reports back through onPurchaseComplete, which fetches
 * provisioning info again. Every screen change goes through the view passed to the constructor.
 */
package app.upgrade;

import app.activation.ActivationListener;
import app.activation.BillingUtils;
import app.activation.GooglePurchaseData;
import app.activation.RetroApiHelper;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;
import app.billing.AcknowledgeCallback;
import app.billing.BillingManager;
import app.billing.PurchaseCallback2;
import app.billing.SkuDetailsCallback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import csp.CspClientManager;
import csp.CspListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import util.StickyNotificationUtils;

public class UpgradeToPremiumPresenter implements SkuDetailsCallback, PurchaseCallback2, VpnListener, ActivationListener, CspListener {
    private final String tag = "UpgradeToPremiumPresenter";
    /**
     * Marks which helper request the RetroApiHelper callbacks answer: 1 after
     * fetchProvisioningInfo, 5 after backendPurchase2, -1 when none is pending.
     */
    private int pendingRequestCode = -1;
    private UpgradeToPremiumView view;
    private Context context;
    private VpnConnectionManager provisioningManager;
    /**
     * Created when a Play upgrade starts, completed by the purchase callback and saved as JSON
     * once acknowledged.
     */
    private GooglePurchaseData googlePurchaseData;
    private PolicyPreferenceStore accountDataStore;

    public UpgradeToPremiumPresenter(UpgradeToPremiumView view, Context context){
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "Constructor()");
        this.view = view;
        this.context = context;
    }

    /**
     * Must run before onStart2 and onUpgradeClicked, which read the accountDataStore set here.
     */
    public void onCreate2() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onCreate()");
        accountDataStore = PolicyPreferenceStore.getInstance(context);
        refreshAccountState();
        provisioningManager = VpnConnectionManager.getInstance(context);
        // Example: a non-premium user with 0 remaining data sees the VPN prompt; with 1 or more,
        // or when premium, it stays hidden.
        if (!StickyNotificationUtils.isPremium(context) && accountDataStore.getLastRemainingData() <= 0) {
            view.showVpnPrompt(true);
        }
    }

    public void onStart2() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onStart()");
        if (provisioningManager != null)
            provisioningManager.addVpnSdkListener(this);
        // With no stored plans JSON the connection is checked first and a network error shown when
        // offline; with plans present the product query starts straight away.
        if (TextUtils.isEmpty(accountDataStore.getPurchasePlansJson())) {
            view.showProgress();
            StickyNotificationUtils.checkConnectionState(context, isConnected -> {
                if (isConnected) {
                    querySkuDetails();
                } else {
                    view.hideProgress();
                    view.showNetworkError();
                }
            });
        } else {
            view.showProgress();
            querySkuDetails();
        }
    }

    public void onStop2() {
    }

    public void onResume2() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onResume()");
    }

    public void onDestroy2() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onDestroy()");
        // Ends the shared billing connection and resets the BillingManager singleton, so later
        // billing calls build a new client.
        BillingManager.getInstance().endConnection();
    }

    /**
     * Picks a path from stored flags: no Play purchase yet starts the Play flow, Play purchase
     * done but not premium starts the backend purchase, premium but not paid starts the SDK
     * purchase, and otherwise nothing happens.
     */
    public void onUpgradeClicked(SkuDetails skuDetails) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "upgradeButtonClicked() : " + skuDetails.toString());

        if (!DeviceUtils2.isNetworkAvailable(context)) {
            view.showNetworkError();
            return;
        }

        if (!accountDataStore.isGooglePlayPurchaseDone()) { // GooglePlay purchase
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "Start From GooglePlay Purchase");
            String provisioningId = accountDataStore.getUserProvisioningId();
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "upgradeButtonClicked provisioningId: " + provisioningId);
            // Without a provisioning id nothing is started and no message is shown.
            if (!TextUtils.isEmpty(provisioningId)) {
                // Price, currency and period are captured now because the later purchase callback
                // only gets a Purchase, and these values feed the developer payload.
                googlePurchaseData = new GooglePurchaseData();
                googlePurchaseData.setProductId(skuDetails.getSku());
                googlePurchaseData.setFreeTrialPeriod(skuDetails.getFreeTrialPeriod());
                googlePurchaseData.getSubscriptionDetails().setProvisionId(provisioningId);
                googlePurchaseData.getSubscriptionDetails().setPrice(skuDetails.getPrice());
                googlePurchaseData.getSubscriptionDetails().setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                googlePurchaseData.getSubscriptionDetails().setSubscriptionPeriod(BillingUtils.subscriptionPeriodDays(skuDetails.getSubscriptionPeriod()));
                view.startGooglePlayPurchase(skuDetails);
                return;
            }
        } else if (!StickyNotificationUtils.isPremium(context)) { // backend purchase
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "Start From Backend Purchase");
            view.showProgress();
            // Without a stored email the provisioning info is fetched first; onSuccess2 then
            // starts the backend purchase if the user is still not premium.
            if(TextUtils.isEmpty(accountDataStore.getUserEmail())){
                fetchProvisioningInfo();
            }else{
                backendPurchase2();
            }
        } else if (!accountDataStore.isPaidUser()) { // VPN SDK purchase
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "Start From SDK Purchase");
            view.showProgress();
            purchaseWithSdk();
        }
    }

    /**
     * Product ids come from the stored purchase plans JSON, so the query returns details only for
     * those ids.
     */
    private ArrayList<String> getSkuList() {

        ArrayList<String> skuList = new ArrayList<>();
        String purchasePlansJson = accountDataStore.getPurchasePlansJson();
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "purchasePlansJson coming from CSP: " + purchasePlansJson);
        skuList.addAll(BillingUtils.fetchPurchaseIdsFromJson2(purchasePlansJson));
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "skuList: " + skuList);
        return skuList;
    }

    private void querySkuDetails() {
        BillingManager.getInstance().querySkuDetailsList(context, getSkuList(), this);
    }

    @Override
    public void onSkuDetailsSuccessResponse(List<SkuDetails> list) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onSkuDetailsSuccessResponse skuDetailsList: " + list.toString());
        view.showSkuList(list);
        view.hideProgress();
    }

    @Override
    public void onSkuDetailsErrorResponse(int errorCode) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "onSkuDetailsErrorResponse responseCode: " + errorCode);
        // ERROR or BILLING_UNAVAILABLE
        if (6 == errorCode || 3 == errorCode) {
            view.hideProgress();
            view.showSkuError();
        }
        view.hideProgress();
    }

    @Override
    public void onPurchaseSuccessResponse(Purchase purchase) {
        view.showProgress();
        if (googlePurchaseData != null && googlePurchaseData.getProductId().equals(purchase.getSkus().get(0))) {
            googlePurchaseData.setAutoRenewing(purchase.isAutoRenewing());
            googlePurchaseData.setPurchaseToken(purchase.getPurchaseToken());
            googlePurchaseData.getSubscriptionDetails().setOrderId(purchase.getOrderId());
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "onPurchaseSuccessResponse  "
                        + purchase.getOriginalJson() + "\n>>>> googlePurchaseData: " + new Gson().toJson(googlePurchaseData));
        }
        // An already acknowledged purchase skips the acknowledge call and goes straight to saving
        // state.
        if (purchase.isAcknowledged()) {
            handlePurchaseAcknowledgement();
        } else {
            if(googlePurchaseData != null) {
                try{
                    // The payload is built from the provisioning id, order id, period, price and
                    // currency gathered earlier; if the JSON can't be built the method returns
                    // without acknowledging.
                    String devPayLoadData = BillingUtils.buildPurchaseJson(googlePurchaseData.getSubscriptionDetails().getProvisionId(),
                            googlePurchaseData.getSubscriptionDetails().getOrderId(),
                            googlePurchaseData.getSubscriptionDetails().getSubscriptionPeriod(),
                            googlePurchaseData.getSubscriptionDetails().getPrice(),
                            googlePurchaseData.getSubscriptionDetails().getPriceCurrencyCode());
                    googlePurchaseData.setDeveloperPayload(devPayLoadData);
                }catch (JSONException jsonException){
                    return;
                }
                acknowledgePurchase();
            }
        }
    }

    /**
     * On success it continues only when the echoed token equals the stored one; a response
     * carrying another token only hides the progress.
     */
    private void acknowledgePurchase() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "proceedToAcknowledgePurchase googlePurchaseData with Payload: : " + new Gson().toJson(googlePurchaseData));
        BillingManager.getInstance().acknowledgePurchase(googlePurchaseData.getPurchaseToken(),
                googlePurchaseData.getDeveloperPayload(), new AcknowledgeCallback() {
                    @Override
                    public void onAcknowledgeSuccessResponse(String purchaseToken, String devPayLoadData) {
                        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                            LoggerFacade.debug(tag, "onAcknowledgeSuccessResponse  purchaseToken: "
                                    + purchaseToken + " devPayLoadData: " + devPayLoadData
                                    + "\n>>>>  googlePurchaseDataJSON: " + new Gson().toJson(googlePurchaseData));
                        if(googlePurchaseData.getPurchaseToken().equals(purchaseToken)){
                            handlePurchaseAcknowledgement();
                            return;
                        }
                        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                            LoggerFacade.debug(tag, "onAcknowledgeSuccessResponse  something went wrong googlePurchaseData: "
                                    + googlePurchaseData.toString());
                        view.hideProgress();
                    }

                    @Override
                    public void onAcknowledgeErrorResponse(int acknowledgeResponseCode) {
                        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                            LoggerFacade.debug(tag, "onAcknowledgeErrorResponse  acknowledgeResponseCode " + acknowledgeResponseCode);
                        view.hideProgress();
                    }
                });
    }

    /**
     * Setting the Play-done flag makes the next onUpgradeClicked take the backend branch and makes
     * refreshAccountState show the protection state. The next step depends on whether an email is
     * stored.
     */
    private void handlePurchaseAcknowledgement() {
        accountDataStore.setGooglePlayPurchaseData(new Gson().toJson(googlePurchaseData));
        accountDataStore.setGooglePlayPurchaseDone(true);
        accountDataStore.setGoogleTrial(true);
        accountDataStore.setSubscriptionPeriod(googlePurchaseData.getSubscriptionDetails().getSubscriptionPeriod());
        if (TextUtils.isEmpty(accountDataStore.getUserEmail())) {
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "handlePurchaseAcknowledgementResponse user email id not found fetchProvisioningInfo ");
            fetchProvisioningInfo();
        } else {
            if (LoggerFacade.isLoggable(tag, Log.DEBUG))
                LoggerFacade.debug(tag, "handlePurchaseAcknowledgementResponse user email id found backendPurchase ");
            backendPurchase2();
        }
    }

    /**
     * The code is set before the listener is registered so onSuccess2 knows to follow with the SDK
     * purchase.
     */
    private void backendPurchase2() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "backendPurchase()");
        pendingRequestCode = 5;
        RetroApiHelper.setListener(this);
        RetroApiHelper.purchase(context);
    }

    private void fetchProvisioningInfo() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "fetching the provisioning info");
        pendingRequestCode = 1;
        RetroApiHelper.setListener(this);
        RetroApiHelper.fetchProvisionInfo(context);
    }

    /**
     * The outcome arrives through onPurchaseComplete or onPurchaseFailure.
     */
    private void purchaseWithSdk() {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "sdkPurchase()");
        String provisioningId = PolicyPreferenceStore.getInstance(context).getUserProvisioningId();
        VpnConnectionManager.getInstance(context)
                .purchase(provisioningId, 0, provisioningId);
    }

    @Override
    public void onStartFailure(ErrorCode vpnError) {

    }

    @Override
    public void onPurchaseFailure(ErrorCode vpnError) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG)) {
            String errorStr = vpnError != null ? vpnError.toString() : " error happened";
            LoggerFacade.debug(tag, "SDK Purchase Error: " + errorStr);
        }
        view.hideProgress();
        refreshAccountState();
    }

    @Override
    public void onVpnConnected(String country) {

    }

    @Override
    public void onCountryListFailure(ErrorCode vpnError) {

    }

    @Override
    public void onVpnStopped() {

    }

    @Override
    public void onPlanStatusFailure(ErrorCode vpnError) {

    }

    @Override
    public void onStopFailure(ErrorCode vpnError) {

    }

    @Override
    public void onVpnError(ErrorCode vpnError) {

    }

    @Override
    public void onCountryListUpdated(List<VpnCountry> list) {

    }

    @Override
    public void onTrafficUpdate(long l, long l1) {

    }

    @Override
    public void onPlanStatusUpdate(long l, long l1, boolean b) {

    }

    @Override
    public void onVpnStateChanged(String s) {

    }

    @Override
    public void onPurchaseErrorResponse(int errorCode) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, " onPurchaseErrorResponse Error responseCode: " + errorCode);
    }

    @Override
    public void onSuccess2(Object result) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "RetroAPI: onSuccess");
        RetroApiHelper.setListener(null);
        switch (pendingRequestCode) {
            case 1: {
                pendingRequestCode = -1;
                if (!StickyNotificationUtils.isPremium(context)) {
                    backendPurchase2();
                } else {
                    view.hideProgress();
                    view.showTrialStarted();
                    fireAppsFlyerEvent(accountDataStore.getPurchasePlansJson());
                }
            }
            break;

            case 5: {
                pendingRequestCode = -1;
                purchaseWithSdk();
            }
            break;
        }
    }

    @Override
    public void onError2(int errorCode) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "RetroAPI: onError");
        RetroApiHelper.setListener(null);
        view.hideProgress();
        refreshAccountState();
    }

    @Override
    public void updateProtectionRules() {
        CspClientManager.setListener(null);
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "calling trigger protection rules");
        view.refreshProtectionRules();
        PolicyPreferenceStore.getInstance(context).setSettingPreferenceManuallyChanged(true);
    }

    @Override
    public void reportError(String error) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onPurchaseComplete(String purchaseId) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "SDK Purchase Success");
        CspClientManager.setListener(this);
        fetchProvisioningInfo();
    }

    /**
     * Only results for request code 31 are handled, and the success message appears only when
     * Activation is success and Target is MyAccount, ignoring case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 31) {
            if (data != null) {
                String activationStatus = data.getStringExtra("Activation");
                String target = data.getStringExtra("Target");
                if (activationStatus.equalsIgnoreCase("success") && target.equalsIgnoreCase("MyAccount")) {
                    view.showActivationSuccess();
                }
            }
        }
    }

    /**
     * Shows the protection state once a Play purchase is recorded; otherwise the view is left as
     * is.
     */
    private void refreshAccountState() {
        if (accountDataStore.isGooglePlayPurchaseDone()) {
            view.showProtectionState();
        }
    }

    /**
     * Logs the trial-start event on a new thread so the caller does not wait; the value sent is
     * the string passed in, here the stored plans JSON.
     */
    private void fireAppsFlyerEvent(final String skuId) {
        if (LoggerFacade.isLoggable(tag, Log.DEBUG))
            LoggerFacade.debug(tag, "Firing AppsFlyer Event");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_param_1", skuId);
                AppsFlyerLib.getInstance().logEvent(context, "trial start", eventValue);
            }
        }).start();
    }
}
