/*
 * Static helpers that each send one backend request through the RetroApi singleton and handle the
 * reply in an anonymous ResponseCallback. Success handlers may update PolicyPreferenceStore, the
 * provisioning id, VPN login state or the CSP client, and then pass the raw response object to the
 * shared static listener. Error handlers log the failure and reduce it to an integer code for the
 * same listener. The listener field is read only when a reply arrives, so it must be set through
 * setListener before then. When it is null, results are only logged, plus any store or VPN changes
 * the success handler makes.
 */
package app.activation;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.task.ResponseCallback;
import api.RetroApi;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.request.BaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.ActivationCodeResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.AnonymousRegistrationResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.EulaInfoResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;
import com.zenrivio.safeconnect.registration.APIConstants;
import csp.CspClientManager;

import java.util.Arrays;

public class RetroApiHelper {

    // Error codes passed to the listener: 1 = network unreachable, 2 = any other error
    public static ActivationListener listener;

    public static ActivationListener getListener() {
        return listener;
    }

    /**
     * Registers this device under one of two stored provisioning ids, chosen by isWithAnonymus.
     * Success changes VPN login state and then notifies the listener; errors map to code 1 or 2.
     */
    public static void addDevice(final Context context, final boolean isWithAnonymus) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.ADD_DEVICE;
        String userProvisioningId;
        ResponseCallback addDeviceCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.addDevice.onResponse.response = " + success.toString());
                }
                // The anonymous path promotes the id that was sent to be the current provisioning
                // id and then logs the VPN in under it. The other path only logs the VPN out.
                if (isWithAnonymus) {
                    ProvisioningIdManager.updateProvisioningId(context, PolicyPreferenceStore.getInstance(context).getUserProvisioningIdFromGoogle());
                    VpnConnectionManager.getInstance(context).login();
                } else {
                    VpnConnectionManager.getInstance(context).logout(true, true);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.addDevice.onResponse.response.error = " + error);
                }

                if (getListener() != null) {
                    // Same mapping as every plain error handler here: a null error or the exact
                    // text "Network is unreachable" gives 1, any other error gives 2. For example,
                    // an error whose text is "timeout" gives 2, and a null error gives 1.
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // The id sent in the request must match the one promoted in the anonymous success branch,
        // so both read the same getUserProvisioningIdFromGoogle value.
        userProvisioningId = (isWithAnonymus ? store.getUserProvisioningIdFromGoogle()
                : store.getUserProvisioningId());

        retroApi.executeWithId(apiType, addDeviceCallback, userProvisioningId);
    }

    /**
     * Sends the caller-built request body unchanged. Nothing local is cleared on success; the
     * response is only forwarded.
     */
    public static void deleteAccount(final Context context, BaseRequest baseRequest) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.DELETE_ACCOUNT;
        final ResponseCallback deleteAccountCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.deleteAccount.onResponse.response = " + success);
                }

                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.deleteAccount.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        // executeWithRequest carries a request body, unlike the plain execute used by most methods
        // here.
        retroApi.executeWithRequest(apiType, deleteAccountCallback, baseRequest);
    }

    /**
     * Requests the AD_TRACKER_LOGS API type with no extra arguments. The response is only logged
     * and forwarded, and nothing is stored.
     */
    public static void fetchFenriVexLogs(Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.AD_TRACKER_LOGS;
        final ResponseCallback fenriVexLogsCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.fetchFenriVexLogs.onResponse.response = " + success);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.fetchFenriVexLogs.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, fenriVexLogsCallback);
    }

    /**
     * Fetches account provisioning data and copies it into the store. Then it refreshes the CSP
     * client and notifies the listener. Errors add a separate 404 code on top of the usual 1 and
     * 2.
     */
    public static void fetchProvisionInfo(final Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.PROVISION_INFO;
        final ResponseCallback provisionCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object object, Object success) {
                // The callback expects the success object to be a ProvisionInfoResponse; any other
                // type throws ClassCastException here, before anything is stored.
                ProvisionInfoResponse response = (ProvisionInfoResponse) success;
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.fetchProvisionInfoForMyAccount.onResponse.response = " + response.toString());
                }
                PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
                // The current affiliate id must be saved as the previous one before setMscAffId
                // overwrites it, or the old value is lost.
                store.setPreviousAffId(store.getMscAffId());
                store.setMscAffId(response.getAffId());
                store.setMscPkgId(response.getPkgId());
                store.setUserEmail(response.getEmail());
                // Logged-in state is derived, not sent directly: a dummy email means the user
                // counts as not logged in.
                store.setUserLoggedIn(!response.isDummyEmail());
                store.setSubscriptionType(response.getSubscriptionType());
                store.setMaxDevicesSupported(response.getMaxDeviceCount());
                store.setFlex(response.isFlex());
                store.setRenewUrl(response.getRenewUrl());

                // The CSP event is registered at once, while the parameters are set 150 ms later
                // on a Handler. A no-argument Handler binds to the Looper of the thread running
                // onSuccess, so that thread must have one.
                CspClientManager.ensureClientAndRegisterEvent(context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CspClientManager.ensureClientAndSetParams(context);
                    }
                }, 150);
                // The listener is notified right away, before the delayed parameter update has
                // run.
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object error, Object object) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.fetchProvisionInfoForMyAccount.onResponse.response.code = " + error + ", error = " + object);
                }
                if (getListener() != null) {
                    // A status code takes priority over the text. For example, code "404" gives
                    // 404 whatever the text says, while a null or empty code with text "Network is
                    // unreachable" gives 1.
                    if (error != null && (!TextUtils.isEmpty(error.toString()))
                            && Integer.valueOf(error.toString()) == 404) {
                        getListener().onError2(404);
                    } else if ((object == null) || (object.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, provisionCallback);
    }

    /**
     * Fetches legal document entries and stores the URL and version for the EULA and privacy
     * policy keys. Entries with other keys are logged but not stored.
     */
    public static void getEulaInfo(Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.EULA_INFO;

        final ResponseCallback eulaInfoCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object object, Object success) {

                EulaInfoResponse[] eulaInfoResponse = (EulaInfoResponse[]) success;
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.getEulaInfo.onResponse.onSucess.response = " + Arrays.toString(eulaInfoResponse));
                }
                // The success object must be a EulaInfoResponse array. Each entry carries one key,
                // one version and possibly several URLs.
                for (EulaInfoResponse eulaInfo : eulaInfoResponse) {
                    String key = eulaInfo.getKey();
                    String version = eulaInfo.getValue().getLegalVersion();
                    EulaInfoResponse.Value.LegalUrl[] legalUrlData = eulaInfo.getValue().getLegalUrl();
                    for (EulaInfoResponse.Value.LegalUrl legalUrl : legalUrlData) {
                        // Turns an HTML-escaped ampersand back into a plain one. For example,
                        // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                        String url = legalUrl.getValue().replaceAll("&amp;", "&");
                        if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                            LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.getEulaInfo.onResponse.onSucess.key = " + key + ", url = " + url);
                        }
                        // Keys match case-insensitively. When a key has several URLs, each one
                        // overwrites the previous, so the last URL in the array is the one kept;
                        // the version is rewritten with the same value each time.
                        if (key.equalsIgnoreCase("EULA")) {
                            PolicyPreferenceStore.getInstance(context).setShowEulaUrl(url);
                            PolicyPreferenceStore.getInstance(context).setEulaVersion(version);
                        } else if (key.equalsIgnoreCase("PRIVACYPOLICY")) {
                            PolicyPreferenceStore.getInstance(context).setShowPrivacyPolicyUrl(url);
                            PolicyPreferenceStore.getInstance(context).setPrivacyPolicyVersion(version);
                        }
                    }

                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.getEulaInfo.onResponse.onSucess.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, eulaInfoCallback);
    }

    /**
     * Registers through the activation-code API and adopts the provisioning id the server returns.
     * Errors may pass through a server code instead of 2.
     */
    public static void initiateActivationCodeRegistration(final Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.ACTIVATION_CODE;
        final ResponseCallback activationCodeCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {

                ActivationCodeResponse response = (ActivationCodeResponse) success;
                String provisionId = response.getProvisionId();
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.initiateActivationCodeRegistration.onResponse.response.provisionId = " + provisionId);
                }
                //User not previously provisioned
                if (TextUtils.isEmpty(PolicyPreferenceStore.getInstance(context).getUserProvisioningId())) {

                    // With no stored id yet, the returned id is saved and the VPN is logged out so
                    // it can start again under the new id.
                    ProvisioningIdManager.updateProvisioningId(context, provisionId);
                    VpnConnectionManager.getInstance(context).logout(true, true);
                } else if (!provisionId.equalsIgnoreCase(
                        PolicyPreferenceStore.getInstance(context).getUserProvisioningId())) {
                    if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                        LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.initiateActivationCodeRegistration, got different provisioning id, wasVPNConnected = " + PolicyPreferenceStore.getInstance(context).isVpnLastState());
                    }
                    ProvisioningIdManager.updateProvisioningId(context, provisionId);
                    VpnConnectionManager.getInstance(context).logout(true, true);
                }
                // This flag is cleared on every successful activation, whether or not the id
                // changed.
                PolicyPreferenceStore.getInstance(context).setFenriVexEnabled(false);
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object error, Object object) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.initiateActivationCodeRegistration.onResponse.response.error = " + object + ", ");
                }
                if (getListener() != null) {
                    // A null or "Network is unreachable" text gives 1. Otherwise the first
                    // argument is passed through when it is an Integer, so a 409 arrives as 409,
                    // and any other type falls back to 2.
                    if ((object == null) || (object.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        try {
                            getListener().onError2((Integer) error);
                        } catch (ClassCastException e) {
                            getListener().onError2(2);
                        }
                    }
                }
            }
        };
        retroApi.execute(apiType, activationCodeCallback);
    }

    /**
     * Registers anonymously and adopts the returned provisioning and affiliate ids. Only the
     * stored provisioning id decides whether local state changes.
     */
    public static void initiateAnonymousRegistration(final Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.ANONYMOUS;
        final ResponseCallback anonymousCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {

                AnonymousRegistrationResponse response = (AnonymousRegistrationResponse) success;
                String provisionId = response.getProvisionId();
                int affId = response.getAffId();
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.initiateAnonymousRegistration.onResponse.response.provisionId = " + provisionId + ", affId = " + affId);
                }
                PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(context);
                // Unlike activation-code registration, an empty stored id needs no special case,
                // because it can never equal the returned id.
                if (!provisionId.equalsIgnoreCase(
                        PolicyPreferenceStore.getInstance(context).getUserProvisioningId())) {
                    if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                        LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.initiateAnonymousRegistration, got different provisioning id, wasVPNConnected = " + pm.isVpnLastState());
                    }
                    // Saves the previous affiliate id before storing the new one. The affiliate id
                    // is updated only when the provisioning id changes.
                    pm.setPreviousAffId(pm.getMscAffId());
                    pm.setMscAffId(affId);
                    ProvisioningIdManager.updateProvisioningId(context, provisionId);
                    VpnConnectionManager.getInstance(context).logout(true, true);
                }
                // Cleared on every success, whether or not the id changed.
                pm.setFenriVexEnabled(false);
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object error, Object object) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.initiateAnonymousRegistration.onResponse.response.error = " + object);
                }
                if (getListener() != null) {
                    if ((object == null) || (object.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, anonymousCallback);
    }

    /**
     * Moves a store purchase to an existing account. Its reply is parsed as an
     * AnonymousRegistrationResponse and handled like anonymous registration.
     */
    public static void migratePurchaseAndRegisterExistingUser(final Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.MIGRATE_PURCHASE;
        final ResponseCallback migratePurchaseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                AnonymousRegistrationResponse response = (AnonymousRegistrationResponse) success;
                String provisionId = response.getProvisionId();
                int affId = response.getAffId();
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.migratePurchaseAndRegisterExistingUser.onResponse.response.provisionId = " + provisionId + ", affId = " + affId);
                }
                PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(context);
                // The pending purchase and trial flags are cleared on every success, even when the
                // provisioning id is unchanged.
                pm.setGooglePlayPurchaseData("");
                pm.setGooglePlayPurchaseDone(false);
                pm.setGoogleTrial(false);
                // Adopts the new ids and logs the VPN out only when the provisioning id differs.
                // Unlike the two registration flows, this path never touches the AD_TRACKER flag.
                if (!provisionId.equalsIgnoreCase(
                        PolicyPreferenceStore.getInstance(context).getUserProvisioningId())) {
                    if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                        LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.migratePurchaseAndRegisterExistingUser, got different provisioning id, wasVPNConnected = " + PolicyPreferenceStore.getInstance(context).isVpnLastState());
                    }
                    pm.setPreviousAffId(pm.getMscAffId());
                    pm.setMscAffId(affId);
                    ProvisioningIdManager.updateProvisioningId(context, provisionId);
                    VpnConnectionManager.getInstance(context).logout(true, true);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object error, Object object) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.migratePurchaseAndRegisterExistingUser.onResponse.response.error = " + object);
                }
                if (getListener() != null) {
                    if ((object == null) || (object.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, migratePurchaseCallback);
    }

    /**
     * Sends the EULA_TRACING request with no caller data; the reply is only logged and forwarded.
     */
    public static void postEulaTrackingInfo(Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.EULA_TRACING;

        final ResponseCallback eulaTracingCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.postEulaTrackingInfo.onSucess.result = " + success);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.postEulaTrackingInfo.onError.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, eulaTracingCallback);
    }

    /**
     * Sends the caller's feedback request body; the reply is only logged and forwarded.
     */
    public static void postFeedback(Context context, BaseRequest request) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.POST_FEEDBACK;
        final ResponseCallback feedbackCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.postFeedback.onResponse.response = " + success);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.postFeedback.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.executeWithRequest(apiType, feedbackCallback, request);
    }

    /**
     * Reports a purchase. On success it clears the pending purchase data, and it may reset the
     * manual protection and VPN-stop preferences.
     */
    public static void purchase(final Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.PURCHASE;
        final ResponseCallback purchaseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.purchase.onResponse.response = " + success.toString());
                }
                PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(context);
                pm.setGooglePlayPurchaseData("");
                pm.setGooglePlayPurchaseDone(false);
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "Before resetting :pm.getPremiumCountrySetting()" + pm.getPremiumCountry() + " " + DeviceUtils2.getLocaleCode(context));
                }
                // The reset is skipped only when the premium country list is non-empty and does
                // not contain the locale code. The check is a substring match. For example, list
                // "US,GB" with locale "FR" skips the reset, while locale "GB" or an empty list
                // resets.
                if (!pm.getPremiumCountry().isEmpty() && !pm.getPremiumCountry().contains(DeviceUtils2.getLocaleCode(context))) {
                    if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                        LoggerFacade.error("RetroAPIHelper", "purchase, NOT resetting protection_change_manual and vpn manually stop");
                    }
                } else {
                    if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                        LoggerFacade.error("RetroAPIHelper", "purchase, resetting protection change manual and vpn manually stop");
                    }
                    pm.setSettingPreferenceManuallyChanged(false);
                    // -1 is the value written on reset. The other values this setting can take are
                    // not set in this class.
                    pm.setVpnManuallyStopped(-1);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.purchase.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, purchaseCallback);
    }

    /**
     * Unregisters the device. When isLogOut is true, it also resets the stored account to
     * free-tier defaults before notifying the listener.
     */
    public static void removeDevice(final Context context, final boolean isLogOut) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.REMOVE_DEVICE;
        final ResponseCallback removeDeviceCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "removeDevice MSC.RetroAPI.removeDevice.onResponse.response = " + success.toString());
                }
                if (isLogOut) {
                    PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(context);
                    pm.setUserEmail("");
                    pm.setUserLoggedIn(false);
                    // The current affiliate id is preserved as the previous one before it is
                    // cleared to 0.
                    pm.setPreviousAffId(pm.getMscAffId());
                    pm.setMscAffId(0);
                    // Fixed defaults written on logout: package id 558, subscription "Free" and a
                    // subscription period of 30.
                    pm.setMscPkgId(558);
                    pm.setSubscriptionType("Free");
                    pm.setGooglePlayPurchaseData("");
                    pm.setGooglePlayPurchaseDone(false);
                    pm.setGoogleTrial(false);
                    pm.setSubscriptionPeriod(30);
                    // Both CSP calls run immediately here, with no delay between them, unlike
                    // fetchProvisionInfo.
                    CspClientManager.ensureClientAndRegisterEvent(context);
                    CspClientManager.ensureClientAndSetParams(context);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "removeDevice " + "MSC.RetroAPI.removeDevice.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, removeDeviceCallback);
    }

    /**
     * Replaces the single shared listener; passing null silences all pending and future callbacks.
     */
    public static void setListener(ActivationListener mListener) {
        listener = mListener;
    }

    /**
     * Sends the AD_TRACKER_STATUS request with no arguments. Nothing is stored locally; the reply
     * is only forwarded.
     */
    public static void toggleFenriVex(Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.AD_TRACKER_STATUS;
        final ResponseCallback fenriVexStatusCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.toggleFenriVex.onResponse.response = " + success);
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.toggleFenriVex.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, fenriVexStatusCallback);
    }

    /**
     * Sends the UPDATE_DEVICE request with no arguments and forwards the reply without storing
     * anything.
     */
    public static void updateDevice(Context context) {
        RetroApi retroApi = RetroApi.getInstance(context);
        APIConstants.APIType apiType = APIConstants.APIType.UPDATE_DEVICE;
        final ResponseCallback updateDeviceCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object, Object success) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.DEBUG)) {
                    LoggerFacade.debug("RetroAPIHelper", "MSC.RetroAPI.updateDevice.onResponse.response = " + success.toString());
                }
                if (getListener() != null) {
                    getListener().onSuccess2(success);
                }
            }

            @Override
            public void onError(Object object, Object error) {
                if (LoggerFacade.isLoggable("RetroAPIHelper", Log.ERROR)) {
                    LoggerFacade.error("RetroAPIHelper", "MSC.RetroAPI.updateDevice.onResponse.response.error = " + error);
                }
                if (getListener() != null) {
                    if ((error == null) || (error.toString().equals("Network is unreachable"))) {
                        getListener().onError2(1);
                    } else {
                        getListener().onError2(2);
                    }
                }
            }
        };
        retroApi.execute(apiType, updateDeviceCallback);
    }

}
