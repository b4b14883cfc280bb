/*
 * Runs device activation as a state machine driven by asynchronous callbacks. A CSP client step
 * comes first, then a provisioning request, then one of three paths: premium registration,
 * activation-code registration, or a purchase-driven add-device path. The currentRequest field
 * records which request is in flight. The CSP callbacks (refresh, reportError) and the RetroApi
 * callbacks (onSuccess2, onError2) branch on it and on the stored flow type to pick the next
 * request. Purchase data comes from the billing client, is completed with SKU details when the
 * payload has no provisioning id, and is saved to PolicyPreferenceStore before
 * handleQueryPurchases chooses add-device, migration or anonymous registration. Terminal branches
 * call finishActivation or finishActivationWithResult, which report to the ActivationCallback and
 * then drop it.
 */
package app.activation;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.BaseApplication;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;

import app.billing.BillingManager;
import app.billing.PurchaseCallback2;
import app.billing.SkuDetailsCallback;
import vpn.bypass.BypassAppsManager;
import callbacks.ActivationCallback;
import csp.CspClientManager;
import csp.CspListener;
import app.logging.LoggerFacade;
import app.troubleshooting.DebugMonitoringManager;
import troubleshooting.TroubleshootingSettings;

import java.util.List;

public class ActivationHelper implements CspListener, ActivationListener {
    private static final String TAG = "ActivationHelper";
    /**
     * Values of currentRequest. -1 means no tracked request, so a RetroApi success falls through
     * to the last branch of onSuccess2 and finishes.
     */
    private final static int CSP_FLOW                         = 0;
    private final static int PROVISION_INFO_REQUEST           = 1; // 1st Request
    private final static int PROVISION_INFO_REQUEST_ONLY      = 2;
    private final static int ADD_DEVICE_REQUEST_EXISTING_USER = 3;
    private final static int ADD_DEVICE_REQUEST_NEW_USER      = 4;
    private final static int ADD_DEVICE_REQUEST_REGISTER_CODE = 5;

    /**
     * Receives the completion report. It is set to null after finishing, so any later finish on
     * this instance reports nothing.
     */
    public ActivationCallback listener;
    /**
     * External CSP listener registered by setCspListener. While it is non-null, a
     * PROVISION_INFO_REQUEST_ONLY success does not finish activation.
     */
    public CspListener cspListener = null;
    /**
     * Holds the request in flight, one of the constants above or -1. Every RetroApi and CSP
     * callback branches on it.
     */
    public int currentRequest      = -1;
    public Context context;
    /**
     * Set to true only by startActivation. It makes both finish methods also register the CSP
     * event, set CSP params and store bypass apps.
     */
    public boolean firstAttempt    = false;
    /**
     * Set by startActivationFromCsp. Under flow type 1, a provisioning success goes to premium
     * registration instead of finishing.
     */
    public boolean premium         = false;
    /**
     * Assigned only in proceedToActivate. The purchase callbacks and handleQueryPurchases read it
     * from there.
     */
    public PolicyPreferenceStore datastore;
    public Handler handler;

    public ActivationHelper(ActivationCallback activationHelperInterface, Context context) {
        this.listener = activationHelperInterface;
        // Keeps the application context, so the pending callbacks and the worker thread do not
        // hold on to the caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Ends activation through the plain proceedToFinish2 callback, with no status code.
     */
    private void finishActivation() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "proceedToFinish called, mFirstAttempt = " +
                    firstAttempt);
        }

        // The CSP and bypass setup runs only for activations begun by startActivation.
        if (firstAttempt) {
            CspClientManager.ensureClientAndRegisterEvent(context);
            CspClientManager.ensureClientAndSetParams(context);
            BypassAppsManager.storeBypassApps(context);
        }

        if (null != listener) {
            listener.proceedToFinish2();
        }
        // Clearing the listener means a second finish on this instance cannot report again.
        listener = null;
    }

    /**
     * Same as finishActivation, but it reports a numeric status. Status 1 means code registration
     * succeeded; under flow type 2, onError2 passes 3, 2 or 4.
     */
    private void finishActivationWithResult(int result) {
        if (firstAttempt) {
            CspClientManager.ensureClientAndRegisterEvent(context);
            CspClientManager.ensureClientAndSetParams(context);
            BypassAppsManager.storeBypassApps(context);
        }

        if (null != listener) {
            listener.onActivationStatus(result);
        }
        listener = null;
    }

    /**
     * CSP event listener implementation
     */

    @Override
    public void reportError(String error) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "cspFailed(), error = " + error);
        }
        // Remove this listener from CSP Client manager
        CspClientManager.setListener(null);
        // A CSP failure ends activation at once, without reaching any provisioning request.
        finishActivation();
    }

    @Override
    public void refresh() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,
                    "cspSuccess() mCurrentRequest: " + this.currentRequest);
        }
        // Remove this listener from CSP Client manager
        CspClientManager.setListener(null);

        // CSP_FLOW comes from startActivationFromCsp: no request is sent, and onSuccess2 is called
        // directly so its PROVISION_INFO_REQUEST branch picks the next step. Any other state, such
        // as the one left by startActivation's handler, posts EULA tracking info and waits for
        // that callback.
        if (this.currentRequest == CSP_FLOW) {
            this.currentRequest = PROVISION_INFO_REQUEST;
          RetroApiHelper.setListener(this);
            // Chaining data is not required
            onSuccess2(null);
        } else {

            // Set current request to PROVISION_INFO_REQUEST
            this.currentRequest = PROVISION_INFO_REQUEST;

            // Add related listeners for RetroAPI
          RetroApiHelper.setListener(this);

            // Make Int request
          RetroApiHelper.postEulaTrackingInfo(context);
        }
    }

    @Override
    public void updateProtectionRules() {
    }

    /**
     * RetroAPI listener implementation
     */

    @Override
    public void onError2(int errorCode) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,
                    "RetroAPI: onError, mCurrentRequest = " + this.currentRequest + ", error = " + errorCode);
        }
        // A failed provisioning step does not stop activation. It moves on by flow type just as a
        // success would, except that flow type 1 finishes without checking premium.
        if (this.currentRequest == PROVISION_INFO_REQUEST) {
            this.currentRequest = -1;
            if (PolicyPreferenceStore.getInstance(context).getMscFlowType() == 1) {
                finishActivation();
            } else if (PolicyPreferenceStore.getInstance(context).getMscFlowType() == 2) {
                startActivationCodeFlow();
            } else {
                proceedToActivate();
            }
        } else {
          // Any other failing request ends activation. The RetroApi listener is dropped first, so
          // no later callback reaches this helper.
          RetroApiHelper.setListener(null);
            if (PolicyPreferenceStore.getInstance(context).getMscFlowType() == 2) {
                // Example under flow type 2: a 403 reports status 3, a 500 reports 2, and a 404 or
                // any other code reports 4.
                if (errorCode == 403) {
                    finishActivationWithResult(3);
                } else if (errorCode == 500) {
                    finishActivationWithResult(2);
                } else {
                    finishActivationWithResult(4);
                }
            } else {
                finishActivation();
            }
            this.currentRequest = -1;
        }
    }

    @Override
    public void onSuccess2(Object obj) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "RetroAPI: onSuccess, mCurrentRequest = " + this.currentRequest + " FLOW_TYPE: " + PolicyPreferenceStore.getInstance(context).getMscFlowType());
        }
        // Flow type 1 either finishes or starts premium registration, flow type 2 starts
        // activation-code registration, and any other value continues to the purchase-based path.
        if (this.currentRequest == PROVISION_INFO_REQUEST) {
            this.currentRequest = -1;
            if (PolicyPreferenceStore.getInstance(context).getMscFlowType() == 1) {
                if (this.premium) {
                    startPremiumActivation();
                } else {
                    finishActivation();
                }
            } else if (PolicyPreferenceStore.getInstance(context).getMscFlowType() == 2) {
                startActivationCodeFlow();
            } else {
                proceedToActivate();
            }
        } else if (this.currentRequest == ADD_DEVICE_REQUEST_EXISTING_USER || this.currentRequest == ADD_DEVICE_REQUEST_NEW_USER) {
            // Set device added flag.
            PolicyPreferenceStore.getInstance(context).setDeviceAdded(true);
            PolicyPreferenceStore.getInstance(context).setZenbeDexOver(true);
            // After either add-device success, provisioning info is fetched again. The RetroApi
            // listener stays set, so that result returns here as PROVISION_INFO_REQUEST_ONLY.
            this.currentRequest = PROVISION_INFO_REQUEST_ONLY;

            // Also fetch Provisioning information on both ADD_DEVICE success request.
            RetroApiHelper.fetchProvisionInfo(context);
        } else if (this.currentRequest == PROVISION_INFO_REQUEST_ONLY) {
            this.currentRequest = -1;
            // Check if email is dummy value or not
            final ProvisionInfoResponse info = (ProvisionInfoResponse) obj;
            // obj is cast to ProvisionInfoResponse here. Only a non-dummy email marks the user as
            // logged in.
            if (!info.isDummyEmail()) {
                // Real Email, set user login status
                PolicyPreferenceStore.getInstance(context).setUserLoggedIn(true);
            }

            // Remove listener for RetroAPI
          RetroApiHelper.setListener(null);

            // Finish only when no CSP listener is waiting for the provisioning info.
            if (null == this.cspListener) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "onSuccess null == icspEventListener");
                }

                finishActivation();
            }
        } else if (this.currentRequest == ADD_DEVICE_REQUEST_REGISTER_CODE) {
          // Activation-code registration succeeded, which is reported as status 1.
          RetroApiHelper.setListener(null);
            finishActivationWithResult(1);
        } else {
          // Reached with currentRequest at -1, for example after anonymous registration started by
          // startPremiumActivation or handleQueryPurchases.
          RetroApiHelper.setListener(null);
            finishActivation();
        }
    }

    /**
     * Fetch the provisioning ID and details.
     **/
    public void fetchProvisioningInfo() {
        // The result is handled by the PROVISION_INFO_REQUEST_ONLY branch of onSuccess2, which
        // finishes activation unless a CSP listener is set.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "fetchProvisioningInfo called...");
        }

        // Set current request
        this.currentRequest = PROVISION_INFO_REQUEST_ONLY;

        // Set related listeners for RetroAPI
      RetroApiHelper.setListener(this);

        // Fetch the provisioning ID and details.
      RetroApiHelper.fetchProvisionInfo(context);
    }


    /*********************************************************
     * Getter and Setter methods for the CSPListener
     **********************************************************/

    /**
     * This method is used to set the CSP listener and fetch the
     * provisioning information.
     *
     * @param listener reference to CSPListener interface
     */
    public void setCspListener(CspListener listener) {
        // The listener is stored before the request is made, so the provisioning success sees it
        // and skips finishing. removeCspListener undoes both registrations.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "fetchProvisioningInfoCSPPolicy called ");
        }
        // Set CSP Listener
        this.cspListener = listener;

        // Set CSPListener as a listener with the CSPClientManager class
        CspClientManager.setListener(listener);

        // Set listener for RetroAPI and fetch the provisioning information
        this.currentRequest = PROVISION_INFO_REQUEST_ONLY;

      RetroApiHelper.setListener(this);

      RetroApiHelper.fetchProvisionInfo(context);
    }

    /**
     * Method to remove the CSP listener if added to CSP Client manager
     */
    public void removeCspListener() {
        // Acts only when setCspListener stored a listener; otherwise the CSP client manager's
        // listener is left untouched.
        if (null != this.cspListener) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "removeCSPListener");
            }
            CspClientManager.setListener(null);
            this.cspListener = null;
        }
    }

    /**
     * Start global activation (CSP flow)
     *
     * @param launcherActivity the launcher activity class passed on to the service initialisation.
     **/
    public void startActivation(final Class launcherActivity) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "startActivation called...");
        }

        // Marks this run so the finish methods perform the first-activation CSP and bypass setup.
        this.firstAttempt = true;

        // CSP initialisation and service start run on a new worker thread. The content of the
        // message sent is not read.
        createHandler(launcherActivity);

        handler.sendEmptyMessage(0);
    }

    /**
     * Start activation code flow
     **/
    public void startActivationCodeFlow() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "startActivationCodeFlow called...");
        }
        // Success is reported as status 1, and errors are mapped by flow type in onError2.
        this.currentRequest = ADD_DEVICE_REQUEST_REGISTER_CODE;

        // Add related listeners for RetroAPI
      RetroApiHelper.setListener(this);

      RetroApiHelper.initiateActivationCodeRegistration(context);
    }

    /**
     * Start alternative activation process (CSP flow)
     */
    public void startActivationFromCsp(boolean premium) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "startActivationFromCSP called, premium = " +
                    premium);
        }

        this.premium = premium;

        // Add related listeners for CSPClientManager
        this.currentRequest = CSP_FLOW;

        // This helper receives refresh or reportError. Because currentRequest is CSP_FLOW, refresh
        // skips the EULA request.
        CspClientManager.setListener(this);

        // Initialize the CSP client
        CspClientManager.initializeForClientId(context);
    }

    /**
     * Starts activation for getting provisioning id, with premium
     * flow changing accordingly
     * @param premium whether the premium activation is started
     */
    public void startActivationToFetchProvisioningId(boolean premium) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "startActivationToFetchProvisioningID called, premium = " +
                    premium);
        }

        // Premium goes straight to anonymous registration. Otherwise the purchase path runs with
        // no tracked request until handleQueryPurchases sets one.
        if (premium) {
            startPremiumActivation();
        } else {
            currentRequest = -1;
            proceedToActivate();
        }
    }

    public final void startPremiumActivation() {
        // A registration success arrives with currentRequest at -1 and finishes in the last branch
        // of onSuccess2; an error also finishes, through the terminal branch of onError2.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "startPremiumActivation called...");
        }

        // Reset current request
        this.currentRequest = -1;

        // Set related listeners for RetroAPI and make the registration request
      RetroApiHelper.setListener(this);

      RetroApiHelper.initiateAnonymousRegistration(context);
    }

    public final void createHandler(final Class launcherActivity) {
        // Each call starts a new thread. Its looper is quit at the end of the first handled
        // message, so the thread serves a single start request.
        HandlerThread handlerThread = new HandlerThread("MySuperAwesomeHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // CSP callbacks go to this helper. startActivation does not set CSP_FLOW, so
                // refresh takes the EULA tracking branch.
                CspClientManager.setListener(ActivationHelper.this);

                // Initialize the CSP client
                CspClientManager.initializeForClientId(getContext(ActivationHelper.this));

                BaseApplication.initServices(getContext(ActivationHelper.this), launcherActivity,
                        false);
                if(TroubleshootingSettings.isEnabled())
                DebugMonitoringManager.getInstance(getContext(ActivationHelper.this)).enableAdbLogging();
                // quitSafely ends the thread after this message, and messages sent to this handler
                // afterwards are not delivered.
                getLooper().quitSafely();
            }
        };
    }

    /**
     * Static accessors that the anonymous billing callbacks below use to reach this instance's
     * fields and methods.
     */
    public static Context getContext(ActivationHelper activationHelper) {
        return activationHelper.context;
    }


    public static PolicyPreferenceStore getDatastore(ActivationHelper activationHelper) {
        return activationHelper.datastore;
    }

    public static void syncSkuDetails(ActivationHelper activationHelper, GooglePurchaseData purchaseData) {
        activationHelper.fetchSkuDetails(purchaseData);
    }

    public static void onPurchaseFlowDone(ActivationHelper activationHelper) {
        activationHelper.handleQueryPurchases();
    }

    /**
     * @param purchaseData used to do sync with SkuDetails from google services and store result to datastore
     */
    public final void fetchSkuDetails(GooglePurchaseData purchaseData) {
        // The query is asynchronous. Both outcomes continue to handleQueryPurchases, so activation
        // proceeds even without SKU details.
        BillingManager.getInstance().querySkuDetails(context, purchaseData.getProductId(), new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsSuccessResponse(List<SkuDetails> skuDetails) {
                // Fills trial, currency, price and period from the first result. The period is
                // converted to days, so P3M gives 90, and a P1W trial gives 7.
                SkuDetails skuDetails1 = skuDetails.get(0);
                purchaseData.setFreeTrialPeriod(skuDetails1.getFreeTrialPeriod());
                purchaseData.getSubscriptionDetails().setPriceCurrencyCode(skuDetails1.getPriceCurrencyCode());
                purchaseData.getSubscriptionDetails().setPrice(skuDetails1.getPrice());
                purchaseData.getSubscriptionDetails().setSubscriptionPeriod(BillingUtils.subscriptionPeriodDays(skuDetails1.getSubscriptionPeriod()));
                // The purchase JSON is stored before handleQueryPurchases runs, because that
                // method reads it back to choose the migration branch.
                getDatastore(ActivationHelper.this).setGooglePlayPurchaseData(new Gson().toJson(purchaseData));
                getDatastore(ActivationHelper.this).setSubscriptionPeriod(purchaseData.getSubscriptionDetails().getSubscriptionPeriod());
                getDatastore(ActivationHelper.this).setSubscriptionPrice(purchaseData.getSubscriptionDetails().getPrice());
                getDatastore(ActivationHelper.this).setSubscriptionCurrencyCode(purchaseData.getSubscriptionDetails().getPriceCurrencyCode());
                onPurchaseFlowDone(ActivationHelper.this);
            }

            @Override
            public void onSkuDetailsErrorResponse(int responseCode) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "getSkuDetails onSkuDetailsErrorResponse responseCode: " + responseCode);
                }
                onPurchaseFlowDone(ActivationHelper.this);
            }
        });
    }

    /**
     * Handles the purchase query result to decide, which event to dispatch to RetroAPI .
     */
    public final void handleQueryPurchases() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "handleQueryPurchasesSuccessResponse purchase:");
        }

        // Precondition: datastore has been set by proceedToActivate, the only place it is
        // assigned.
        String provisionId = datastore.getUserProvisioningIdFromGoogle();
        String purchaseData = datastore.getGooglePlayPurchaseData();

        // Checks run in this order. A stored provisioning id means an existing user and leads to
        // add device. Stored purchase data alone means a purchase to migrate. Otherwise the user
        // registers anonymously. Example: a purchase whose payload lacked provision_id stores an
        // empty id but full JSON, so it takes the migration branch.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,
                    "RetroAPI: proceedToActivate, From Google: provisionId: " + provisionId + ", purchaseData: " + purchaseData);
        }

        // check the locally stored data
        if (!TextUtils.isEmpty(provisionId)) {
            currentRequest = ADD_DEVICE_REQUEST_EXISTING_USER;

            // Add related listeners for RetroAPI
            RetroApiHelper.setListener(this);

            // Make Int request
            RetroApiHelper.addDevice(context, true);
        } else if (!TextUtils.isEmpty(purchaseData)) {
            currentRequest = ADD_DEVICE_REQUEST_NEW_USER;
            RetroApiHelper.setListener(this);
            // Migrate Purchase
            RetroApiHelper.migratePurchaseAndRegisterExistingUser(context);
        } else {
            // currentRequest is not changed here. When reached from this class's callers it is -1,
            // so a registration success finishes in the last branch of onSuccess2.
            RetroApiHelper.setListener(this);
            // So it is totaly a new user
            RetroApiHelper.initiateAnonymousRegistration(context);
        }
    }

    /**
     * Performs next steps of activation process depending of user type
     */
    public final void proceedToActivate() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "proceedToActivate called...");
        }

        // Has to run before the purchase query, because its callbacks and handleQueryPurchases
        // read datastore.
        datastore = PolicyPreferenceStore.getInstance(context);

        BillingManager.getInstance().queryPurchases(context, new PurchaseCallback2() {
            @Override
            public void onPurchaseSuccessResponse(Purchase purchase) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "proceedToActivate onPurchaseSuccessResponse purchase: " + purchase);
                }

                // The provisioning id comes from the developer payload JSON. It is stored even
                // when empty, which overwrites any earlier id.
                GooglePurchaseData purchaseData = BillingUtils.processPurchaseData2(purchase);
                getDatastore(ActivationHelper.this).setUserProvisioningIdFromGoogle(purchaseData.getSubscriptionDetails().getProvisionId());

                // With no provisioning id, the order id is taken from the purchase itself and SKU
                // details are fetched before continuing. With an id, the payload already carries
                // price and period, so they are stored directly.
                if (TextUtils.isEmpty(purchaseData.getSubscriptionDetails().getProvisionId())) {
                    purchaseData.getSubscriptionDetails().setOrderId(purchase.getOrderId());
                    syncSkuDetails(ActivationHelper.this, purchaseData);
                } else {
                    getDatastore(ActivationHelper.this).setGooglePlayPurchaseData(new Gson().toJson(purchaseData));
                    getDatastore(ActivationHelper.this).setSubscriptionPeriod(purchaseData.getSubscriptionDetails().getSubscriptionPeriod());
                    getDatastore(ActivationHelper.this).setSubscriptionPrice(purchaseData.getSubscriptionDetails().getPrice());
                    getDatastore(ActivationHelper.this).setSubscriptionCurrencyCode(purchaseData.getSubscriptionDetails().getPriceCurrencyCode());
                    onPurchaseFlowDone(ActivationHelper.this);
                }

            }

            @Override
            public void onPurchaseErrorResponse(int responseCode) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "proceedToActivate onPurchaseErrorResponse purchaseResponseCode: " + responseCode);
                }
                // A failed query still continues, using whatever provisioning id and purchase data
                // were stored earlier.
                onPurchaseFlowDone(ActivationHelper.this);
            }
        });
    }
}
