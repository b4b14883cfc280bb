/*
 * Singleton that sits between the VPN SDK service facade, looked up from VpnManagerProvider on
 * each call, and app-side VpnListener objects. Outbound methods fetch the service and do nothing
 * when it is unavailable. The SDK callbacks held in fields spread results to three listener
 * Vectors: request replies go to sdkListeners, state changes to stateListeners, and byte counts to
 * trafficListeners. Login builds a token through AccessTokenHelper from stored policy and device
 * values and can restart the VPN after a delay. Logout goes through LogoutHandler, which can call
 * back into login or loginAndReconnect. getInstance must run before any instance method, because
 * it sets appContext and creates the Vectors.
 */
package app.vpn4;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.vpn.exception.CountryListNotFoundException;
import com.zenrivio.android.vpn.exception.GetPlanStatusException;
import com.zenrivio.android.vpn.exception.LoginException;
import com.zenrivio.android.vpn.exception.PurchaseException;
import com.zenrivio.android.vpn.exception.SDKException;
import com.zenrivio.android.vpn.exception.StartVPNException;
import com.zenrivio.android.vpn.exception.StopVPNException;
import com.zenrivio.android.vpn.result.callback.CountryListCallback;
import com.zenrivio.android.vpn.result.callback.GetPlanStatusCallback;
import com.zenrivio.android.vpn.result.callback.LoginCallback;
import com.zenrivio.android.vpn.result.callback.PurchaseCallback;
import com.zenrivio.android.vpn.result.callback.StartVPNCallback;
import com.zenrivio.android.vpn.result.callback.StopVPNCallback;
import com.zenrivio.android.vpn.result.data.Country;
import com.zenrivio.android.vpn.result.data.RemainingTraffic;
import com.zenrivio.android.vpn.result.data.ServerCredentials;
import com.zenrivio.android.vpn.result.data.User;
import com.zenrivio.android.vpn.result.data.VPNState;
import com.zenrivio.android.vpn.result.listener.TrafficListener;
import com.zenrivio.android.vpn.result.listener.VpnStateListener;
import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.vpnmanager.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import provider.VpnManagerProvider;
import vpn.bypass.BypassAppsManager;
import vpn.service.VpnServiceFacade;

public class VpnConnectionManager {
    private static final String TAG = "VPNConnectionMgr";
    /**
     * Volatile, so the unlocked null check in getInstance reads the latest assignment made under
     * the class lock.
     */
    public static volatile VpnConnectionManager instance;
    /**
     * Set from the first context passed to getInstance. Every service lookup, preference read and
     * toast in this class uses it.
     */
    public static Context appContext;
    /**
     * Listeners for replies to requests: start, stop, purchase, plan status and country list. A
     * Vector allows duplicates, so each add of the same listener adds one more delivery.
     */
    public Vector<VpnListener> sdkListeners;
    /**
     * Receive state strings and errors from vpnStateListener, plus the fixed "CONNECTED" and
     * "IDLE" strings sent by the start and stop callbacks.
     */
    public Vector<VpnListener> stateListeners;
    public Vector<VpnListener> trafficListeners;
    /**
     * Single slot that each finished login attempt notifies with onComplete, on success or failure
     * alike. setSessionCallback replaces it and clearSessionCallback empties it.
     */
    public VpnStateCallback sessionCallback;

    /**
     * appContext is set only while it is still null, so later contexts are ignored for it. A null
     * context on that first call throws NullPointerException. The instance and its three Vectors
     * are created once, under the class lock.
     */
    public static VpnConnectionManager getInstance(Context context) {
        VpnConnectionManager sInstance;
        if (VpnConnectionManager.appContext == null) {
            VpnConnectionManager.appContext = context.getApplicationContext();
        }
        if (VpnConnectionManager.instance == null) {
            synchronized (VpnConnectionManager.class) {
                if (VpnConnectionManager.instance == null) {
                    sInstance = new VpnConnectionManager();
                    VpnConnectionManager.instance = sInstance;
                    sInstance.sdkListeners = new Vector<VpnListener>();
                    sInstance.stateListeners = new Vector<VpnListener>();
                    sInstance.trafficListeners = new Vector<VpnListener>();
                }
            }
        }
        return VpnConnectionManager.instance;
    }

    /**
     * The login callback reads the slot through this at the moment the result arrives, so whatever
     * callback is set then is the one notified, not the one set when login began.
     */
    public static VpnStateCallback getSessionCallback(VpnConnectionManager manager) {
        return manager.sessionCallback;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Forwards the purchase summary, or the error mapped through ErrorCode.fromValue, to every
     * sdkListener while holding the sdkListeners lock.
     */
    public PurchaseCallback purchaseCallback = new PurchaseCallback() {
        public void complete(String summary) {
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onPurchaseComplete(summary);
                }
            }
        }

        public void error(PurchaseException exception) {
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onPurchaseFailure(ErrorCode.fromValue(exception.getErrorCode()));
                }
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "VPNCM, VPNL, mPurchaseCallback.failure done...");
                }
            }
        }
    };
    public StartVPNCallback startVpnCallback = new StartVPNCallback() {
        public void failure(StartVPNException exception) {
            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "start vpn failure:" + exception.getErrorMessage());
            }
            int errorCode = exception.getErrorCode();
            // Code 1006 triggers login() before listeners hear of the failure. login() passes
            // false, so the VPN is not restarted from here.
            if (errorCode == 1006) {
                login();
            }
            synchronized (sdkListeners) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "VPNCM, VPNL, mStartVPNCallback.failure...");
                }
                Iterator<VpnListener> i = sdkListeners.iterator();
                ErrorCode errCode = ErrorCode.fromValue(exception.getErrorCode());
                // Codes that ErrorCode.fromValue maps to null are reported as CODE_SDK_ERROR, so
                // onStartFailure is always given a code.
                if (errCode == null) {
                    errCode = ErrorCode.CODE_SDK_ERROR;
                }
                while (i.hasNext()) {
                    i.next().onStartFailure(errCode);
                }
            }
        }

        public void success(ServerCredentials serverCredentials) {
            String countryCode = serverCredentials.getCountry();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "vpn establish with countryCode: " + countryCode);
            }
            synchronized (sdkListeners) {
                // Dispatch to clients who called SDK connect
                for (VpnListener l : sdkListeners) {
                    // The server's country is lowercased to match VpnCountry codes from the
                    // country list; for example "DE" becomes "de".
                    l.onVpnConnected(countryCode.toLowerCase());
                }

                // Also dispatch to clients who will want to know about connect,
                // even if they didn't do the connect
                for (VpnListener vl : stateListeners) {
                    // State listeners get this fixed string rather than a VPNState name. Both
                    // loops run under the sdkListeners lock only.
                    vl.onVpnStateChanged("CONNECTED");
                }
            }
        }
    };
    public StopVPNCallback stopVpnCallback = new StopVPNCallback() {
        public void complete() {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "stop vpn completed");
            }
            synchronized (sdkListeners) {
                // clients who were the ones to request the stop will listen here
                for (VpnListener l : sdkListeners) {
                    l.onVpnStopped();
                }

                // clients who may not have requested the stop, but want to know
                // about it....
                for (VpnListener v : stateListeners) {
                    // Same pattern as a successful start: requesters get onVpnStopped, and state
                    // listeners get the fixed string "IDLE".
                    v.onVpnStateChanged("IDLE");
                }
            }
        }

        public void failure(StopVPNException exception) {
            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "stop vpn failure: " + exception.toString());
            }
            synchronized (sdkListeners) {
                for (VpnListener v : sdkListeners) {
                    v.onStopFailure(ErrorCode.fromValue(exception.getErrorCode()));
                }
            }
        }
    };
    public TrafficListener trafficListener = new TrafficListener() {
        // bytesOut is passed as the listener's upload argument and bytesIn as download.
        public void onTrafficUpdate(long bytesOut, long bytesIn) {
            synchronized (trafficListeners) {
                // Dispatch to registered traffic listeners
                for (VpnListener l : trafficListeners) {
                    l.onTrafficUpdate(bytesOut, bytesIn);
                }
            }
        }
    };
    public GetPlanStatusCallback planStatusCallback = new GetPlanStatusCallback() {
        public void failure(GetPlanStatusException exception) {
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onPlanStatusFailure(ErrorCode.fromValue(exception.getErrorCode()));
                }
            }
        }

        // Each listener gets used, remaining and the unlimited flag, all read from the same
        // RemainingTraffic.
        public void success(RemainingTraffic remainingTraffic) {
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onPlanStatusUpdate(
                            remainingTraffic.getTrafficUsed(),
                            remainingTraffic.getTrafficRemaining(),
                            remainingTraffic.isUnlimited());
                }
            }
        }
    };
    // let's holler to all the listeners when this bad boy changes values
    public VpnStateListener vpnStateListener = new VpnStateListener() {
        // Both methods lock this listener object and then stateListeners, so an error and a state
        // change are never dispatched through it at the same time.
        public synchronized void vpnError(final SDKException exception) {
            synchronized (stateListeners) {
                for (VpnListener l : stateListeners) {
                    l.onVpnError(ErrorCode.fromValue(exception.getErrorCode()));
                }
            }
        }

        public synchronized void vpnStateChanged(VPNState newState) {
            // Null states are dropped without notifying anyone. Other states reach listeners as
            // VPNState.toString().
            if (newState != null) {
                synchronized (stateListeners) {
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "VPNCM, VPNSL, mVpnStateListener.vpnStateChanged..." + newState + ", listeners = " + stateListeners.size());
                    }
                    for (VpnListener listener : stateListeners) {
                        listener.onVpnStateChanged(newState.toString());
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "VPNCM, VPNSL, mVpnStateListener.vpnStateChanged sent to..." + listener.getClass().getName());
                        }
                    }
                }
            }
        }
    };
    public CountryListCallback countryListCallback = new CountryListCallback() {
        public void failure(CountryListNotFoundException exception) {
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onCountryListFailure(ErrorCode.fromValue(exception.getErrorCode()));
                }
            }
        }

        public void success(List<Country> countries) {
            // The list is built before the lock is taken, and the same list instance goes to every
            // listener. For example, "US" becomes code "us" with display name "United states". An
            // empty result still delivers an empty list.
            List<VpnCountry> vpnCountries = new ArrayList<VpnCountry>();
            for (Country country : countries) {
                VpnCountry vpnCountry = new VpnCountry(country.getCountry().toLowerCase());
                vpnCountries.add(vpnCountry);
            }
            synchronized (sdkListeners) {
                for (VpnListener l : sdkListeners) {
                    l.onCountryListUpdated(vpnCountries);
                }
            }
        }
    };

    /**
     * Sends the stop request with stopVpnCallback for the reply, then registers vpnStateListener
     * so later state changes reach stateListeners.
     */
    public void stopVpn() {
        CompositeLogTree.INSTANCE.debug(TAG, "stopVPN");

        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.stopVpn(stopVpnCallback);
            vpnService.addStateListener(vpnStateListener);
        }
    }

    public void setLoggingEnabled(boolean isEnabled) {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.updateLoggingEnabled(isEnabled);
        }
    }

    /**
     * Unlike startVpn and startVpnInCountry, this does not register vpnStateListener. State
     * changes from this start reach stateListeners only if an earlier call registered it. Start
     * success still sends them "CONNECTED".
     */
    public void connectWithAppList(List<String> inputList) {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.startVpnForApps(inputList, startVpnCallback);
        }
    }

    public void setSessionCallback(VpnStateCallback callback) {
        this.sessionCallback = callback;
    }

    /**
     * No duplicate check; a listener added twice gets every traffic update twice.
     */
    public void addTrafficListener(VpnListener listener) {
        synchronized (trafficListeners) {
            this.trafficListeners.add(listener);
        }
    }

    public void addVpnSdkListener(VpnListener listener) {
        synchronized (sdkListeners) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPNCM, VPNL, addVPNSDKListener..." + listener.getClass().getName());
            }
            // Added without a duplicate check; removeVpnSdkListener takes out only one copy per
            // call.
            this.sdkListeners.add(listener);
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPNCM, VPNL, addVPNSDKListener done...");
            }
        }
    }

    public void addVpnStateListener(VpnListener listener) {
        synchronized (stateListeners) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPNCM, VPNSL, addVPNStateListener..." + listener.getClass().getName());
            }
            this.stateListeners.add(listener);
        }
    }

    /**
     * Re-registers the state listener
     * and resets the VPN service
     */
    public void refreshVpnState() {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);

        if (vpnService != null) {
            vpnService.addStateListener(vpnStateListener);
            vpnService.reset();
        }
    }

    public void fetchCountryList() {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.getCountryList(countryListCallback);
        }
    }

    public void fetchPlanStatus() {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.getPlanStatus(planStatusCallback);
        }
    }

    /**
     * Returns "" when the SDK has no state or the service is unavailable.
     */
    public String getVpnStateName() {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService == null) {
            return "";
        }
        CompositeLogTree.INSTANCE.debug(TAG, "vpnState "+vpnService.getVpnState());
        return vpnService.getVpnState() == null ? "" : vpnService.getVpnState().name();
    }

    /**
     * The result is the service's isLoggedIn flag, not its tunnel state. It is false when the
     * service is unavailable.
     */
    public boolean isVpnConnected() {
        boolean bVpnConnected = false;
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            if (vpnService.isLoggedIn()) {
                bVpnConnected = true;
            }
        }
        return bVpnConnected;
    }

    public void login() {
        loginAndReconnect(false);
    }

    /**
     * Reads the provisioning id, affiliate id, country code, carrier id and device id and builds a
     * token from them. It signs in only if the token is non-empty. On success it may restart the
     * VPN, depending on reconnectVPN and stored state.
     */
    public void loginAndReconnect(final boolean reconnectVPN) {
        final VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService == null) {
            LoggerFacade.error(TAG, "VPNCM, login: VPN service unavailable");
        } else if (!vpnService.isConnected()) {
            String userId = PolicyPreferenceStore.getInstance(appContext).getUserProvisioningId();
            int affId = PolicyPreferenceStore.getInstance(appContext).getMscAffId();
            String countryCode = DeviceUtils2.getCountryCode(appContext);
            // The branding carrier id goes to the service as the product name. That is separate
            // from the product name AccessTokenHelper reads from license storage into the token.
            String productName = BrandingPrefs.getInstance(appContext).getCarrierId();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPNCM, login provisioningId = " + userId + ", affId = " + affId + ", countryCode = " + countryCode + ",CarrierID =" + productName + " hardwareId: " + DeviceUtils2.getDeviceId(appContext));
            }

            // Empty when the user id, device id or country code is empty after trimming, or when
            // encoding fails.
            String accessToken = AccessTokenHelper.getAccessToken(appContext, affId, userId, DeviceUtils2.getDeviceId(appContext), countryCode);

			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPNCM, login accessToken: " + (TextUtils.isEmpty(accessToken) ? "" : "<redacted>"));
            }

            if (!TextUtils.isEmpty(accessToken)) {
                String finalProductName = productName;
                vpnService.login(accessToken, finalProductName, new LoginCallback() {
                    public void failure(LoginException e) {
                        if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                            LoggerFacade.error(TAG, "VPNCM, Login failed: " + e.toString());
                        }

                        // The session callback hears of a failed login the same way as a
                        // successful one, through onComplete.
                        if (getSessionCallback(VpnConnectionManager.this) != null) {
                            getSessionCallback(VpnConnectionManager.this).onComplete();
                        }
                    }

                    public void success(User user) {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "VPNCM, Login success: " + user.toString());
                        }
                        if (getSessionCallback(VpnConnectionManager.this) != null) {
                            getSessionCallback(VpnConnectionManager.this).onComplete();
                        }
                        Handler handler;
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "VPNCM, Login success, reconnectVPN: " + reconnectVPN + ", wasVPNConnected = " + PolicyPreferenceStore.getInstance(getAppContext()).isVpnLastState());
                        }
                        // All three must hold: reconnect was requested, a network is available,
                        // and the stored last VPN state was on.
                        if (reconnectVPN && DeviceUtils2.isNetworkAvailable(getAppContext()) && PolicyPreferenceStore.getInstance(getAppContext()).isVpnLastState()) {
                            handler = new Handler();
                            // A Handler created here binds to the Looper of the thread delivering
                            // the login result, and the restart runs there 2000 ms later.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // The bypass apps are the keys of the stored bypass map.
                                    List<String> bypassApps = new ArrayList<String>(BypassAppsManager.fetchBypassAppsMap(getAppContext()).keySet());
                                    String savedLocation = PolicyPreferenceStore.getInstance(getAppContext()).getCurrentVpnLocation();
                                    // An empty saved location, or one equal to the default
                                    // dropdown label, means no country was chosen, so startVpn is
                                    // used. Otherwise the saved location is passed on as the
                                    // country.
                                    if (savedLocation.isEmpty() || savedLocation.equals(getAppContext().getString(R.string.vpn_dropdown_default))) {
                                        startVpn(bypassApps);
                                    } else {
                                        startVpnInCountry(savedLocation, bypassApps);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
            } else {
                // Without a token, login is not called and the session callback is not notified.
                Toast.makeText(appContext, "Access token is required for Login!", Toast.LENGTH_LONG).show();
            }
        } else {
            LoggerFacade.debug(TAG, "VPNCM, Log user already logged in");
        }
    }

    /**
     * With relogin set, LogoutHandler runs loginAndReconnect(wasConnected) 3 seconds after a
     * successful logout. Nothing happens when the service is unavailable.
     */
    public void logout(boolean relogin, boolean wasConnected) {
        // wasConnected becomes LogoutHandler's reconnect flag.
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.logout(new LogoutHandler(this, relogin, wasConnected));
        }
    }

    /**
     * The sku, months and payload are passed through unchanged; the outcome reaches sdkListeners
     * through purchaseCallback.
     */
    public void purchase(String sku, int months, String payload) {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.purchasePlan(sku, months, payload, purchaseCallback);
        }
    }

    public void clearSessionCallback() {
        this.sessionCallback = null;
    }

    /**
     * Vector.remove takes out only the first occurrence, so a duplicate registration stays.
     */
    public void removeTrafficListener(VpnListener listener) {
        synchronized (trafficListeners) {
            if (trafficListeners.contains(listener)) {
                this.trafficListeners.remove(listener);
            }
        }
    }

    public void removeVpnSdkListener(VpnListener vpnListener) {
        synchronized (sdkListeners) {
            // Matches with the listener's equals and stops at the first match, so each call
            // removes one copy.
            for (Iterator<VpnListener> iterator = this.sdkListeners.iterator(); iterator.hasNext(); ) {
                VpnListener listener = iterator.next();
                if (listener.equals(vpnListener)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void removeVpnStateListener(VpnListener listener) {
        synchronized (stateListeners) {
            // Only the first equal entry is removed, and the debug line is written only when one
            // was found.
            if (stateListeners.contains(listener)) {
                this.stateListeners.remove(listener);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "VPNCM, VPNSL, removeVPNStateListener.removed..." + listener.getClass().getName());
                }
            }
        }
    }

    /**
     * The mode value is passed to the service unchanged.
     */
    public void selectServerGroup(int mode) {
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.setMode(mode);
        }
    }

    public void startVpnInCountry(String country, List<String> bypassList) {
        CompositeLogTree.INSTANCE.debug(TAG, "VPNCM, startVPNExceptApps with country: " + country);
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            vpnService.addStateListener(vpnStateListener);
            // Codes given to listeners are lowercased in this class; this uppercases the value
            // before the service sees it, so "de" becomes "DE".
            vpnService.startVpnExcluding(country.toUpperCase(), bypassList, startVpnCallback);
        }
    }

    public void startVpn(List<String> bypassList) {
        CompositeLogTree.INSTANCE.debug(TAG, "VPNCM, startVPNExceptApps");
        VpnServiceFacade vpnService = VpnManagerProvider.getVpnService(appContext);
        if (vpnService != null) {
            // The state listener is registered before the start, so state changes caused by this
            // start reach stateListeners.
            vpnService.addStateListener(vpnStateListener);
            vpnService.startVpn(bypassList, startVpnCallback);
        }
    }

}
