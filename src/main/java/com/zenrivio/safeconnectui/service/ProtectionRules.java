/*
 * Decides whether the VPN should run whenever the network changes. It reads the stored protection
 * preference and hands off to one of three rule sets, each covering Wi-Fi, mobile and disconnected
 * states. applyRules is the entry point and first registers one shared VpnListener, whose
 * callbacks keep the stored preferences (last state, in-progress flag, permission, data usage)
 * current and can restart or stop the VPN. Starts go through startVpnIfNot, which waits, re-reads
 * the VPN state and checks internet access before asking the connection manager to start. Static
 * fields carry state between the rules and the callbacks: a retry count, the protected-data total
 * and a pending-restart flag.
 */
package com.zenrivio.safeconnectui.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.ProtectionPreference;
import com.zenrivio.safeconnectui.service.ConnectionState.ConnectionType;

import app.home.cards.HomeFragmentPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.logging.LoggerFacade;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;
import app.vpn4.VpnConnectionManager;
import systemnotify.SystemNotifier;
import util.StickyNotificationUtils;
import vpn.bypass.BypassAppsManager;
import app.profile.ServerProfileReader;
import callbacks.ConnectionCallback;

/**
 * <code>ProtectionRules</code> class contains all the business logic on when to start or stop VPN based on connectivity
 * changes and user's settings.
 */

public class ProtectionRules {

    /**
     * One listener shared by all callers. initVpnListener creates it once and registers it with
     * the connection manager for SDK, state and traffic events.
     */
    public static VpnListener vpnListener;
    /**
     * Protected data in megabytes. It is loaded from stored preferences when the VPN connects and
     * is used as the base that onTrafficUpdate adds to.
     */
    public static double dataProtected;
    /**
     * Counts automatic restarts after an unknown-host start failure. A retry is made only while it
     * is zero, and onVpnConnected resets it to zero.
     */
    public static int retryCount;
    /**
     * When true, the next onVpnStopped callback clears it and starts the VPN again, so setting it
     * and then stopping gives a stop-then-start restart.
     */
    public static boolean restartPending = false;
    private static final String TAG = "ProtectionRules";
    /**
     * Returns the current VPN state
     *
     * @return current VPN state
     */
    public static String getVpnState(Context context) {
        return readVpnState(context);
    }

    /**
     * Shows the notification for a trusted network
     */
    public static void notifyTrustedNetwork(Context context, String SSID) {
        showTrustedNetworkNotification(context, SSID);
    }

    /**
     * Starts VPN if not already running
     */
    public static void startVpn(Context context) {
        // Delegates to startVpnIfNot, so the start is delayed and skipped when the VPN is already
        // connecting or connected or there is no internet.
        startVpnIfNot(context);
    }

    /**
     * Stops currently running VPN
     */
    public static void stopVpn(Context context) {
        stopVpnIfRunning(context);
    }

    /**
     * Applies the 'Protect Always' set of rules here
     *
     * @param currentConnectionType - The current active connection type
     * @param lastConnectionType    - The previously active connection type
     * @param lastSSID              - Last SSID if the current connection is WiFi Connection
     * @param currentSSID           - Current SSID if the current connection is WiFi Connection
     */
    public static boolean applyAlwaysRules(Context context,
                                        ConnectionType currentConnectionType,
                                        ConnectionType lastConnectionType,
                                        String lastSSID, String currentSSID, boolean isSecured) {

        // Returns true only when a start was requested. A stop, a notification or no action
        // returns false.
        switch (currentConnectionType) {

            case TYPE_WIFI_CONNECTED:
                // Acts only when the SSID changed, so repeated events for the same network do
                // nothing. currentSSID must be non-null because equals is called on it. For
                // example, lastSSID "" from applyCurrentRules with currentSSID "Home" passes this
                // check.
                if (!currentSSID.equals(lastSSID)) {
                    // A trusted name turns protection off only on a secured network. An open
                    // network whose SSID is in the trusted list still starts the VPN.
                    if (isSecured && isTrustedNetwork(context, currentSSID)) {
                        stopVpnIfRunning(context);
                        showTrustedNetworkNotification(context, currentSSID);
                    } else {
                        startVpnIfNot(context);
                        return true;
                    }
                }
                break;

            case TYPE_MOBILE_CONNECTED:

                // On mobile the VPN starts only on a change of connection type, and only if the
                // stored policy allows VPN over mobile. Otherwise the VPN is left as it is.
                if ( !currentConnectionType.equals(lastConnectionType) && PolicyPreferenceStore.getInstance(context).isAllowVpnOverLta()) {
                    startVpnIfNot(context);
                    return true;
                }
                break;

            case TYPE_DISCONNECTED:
                    // Losing connectivity stops the VPN without first checking its state.
                    forceStopVpn(context);
                break;
        }
        return false;
    }


    /**
     * Applies the 'Protect On Unknown WiFi' set of rules here
     *
     * @param currentConnectionType - The current active connection type
     * @param lastConnectionType    - The previously active connection type
     * @param lastSSID              - Last SSID if the current connection is WiFi Connection
     * @param currentSSID           - Current SSID if the current connection is WiFi Connection
     */
    public static boolean applyUnknownWifiRules(Context context,
                                             ConnectionType currentConnectionType,
                                             ConnectionType lastConnectionType,
                                             String lastSSID, String currentSSID, boolean isSecured) {

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "applyRules, connectionType: "
                    + currentConnectionType + "  lastConnectionType: " + lastConnectionType + "  currentSSID: "
                    + currentSSID + "  lastSSID: " + lastSSID + " isSecured: " + isSecured);
        }
        // Wi-Fi handling matches Protect Always. On mobile, a switch to mobile stops the VPN
        // instead of starting it.
        switch (currentConnectionType) {

            case TYPE_WIFI_CONNECTED:
                    if (!currentSSID.equals(lastSSID)) {
                        if (isSecured && isTrustedNetwork(context, currentSSID)) {
                            stopVpnIfRunning(context);
                            showTrustedNetworkNotification(context, currentSSID);
                        } else {
                            startVpnIfNot(context);
                            return true;
                        }
                    }
                    break;

            case TYPE_MOBILE_CONNECTED:
                    // Only a change from another connection type stops the VPN. Repeated mobile
                    // events leave a VPN the user started by hand running.
                    if ( !currentConnectionType.equals(lastConnectionType)) {
                        stopVpnIfRunning(context);
                    }
                    break;

            case TYPE_DISCONNECTED:
                forceStopVpn(context);
                break;
        }
        return false;
    }

    /**
     * Applies the 'User Choice' set of rules here
     *
     * @param currentConnectionType - The current active connection type
     * @param lastConnectionType    - The previously active connection type
     * @param lastSSID              - Last SSID if the current connection is WiFi Connection
     * @param currentSSID           - Current SSID if the current connection is WiFi Connection
     */
    public static boolean applyUserChoiceRules(Context context,
                                            ConnectionType currentConnectionType,
                                            ConnectionType lastConnectionType,
                                            String lastSSID, String currentSSID, boolean isSecured) {

        // These rules only restore an earlier connected state. isVpnLastState is set in
        // onVpnConnected and cleared on stops and on some start failures.
        final PolicyPreferenceStore pm = PolicyPreferenceStore.getInstance(context);

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "applyRules, connectionType: "
                    + currentConnectionType + "  lastConnectionType: " + lastConnectionType + "  currentSSID: "
                    + currentSSID + "  lastSSID: " + lastSSID + " wasVPNConnected(): " + pm.isVpnLastState());
        }

        switch (currentConnectionType) {

            case TYPE_WIFI_CONNECTED:
                // There is no trusted-network check here. A new SSID restarts the VPN whenever it
                // was last on, even on a trusted network.
                if (!currentSSID.equals(lastSSID) && PolicyPreferenceStore.getInstance(context).isVpnLastState()) {
                    startVpnIfNot(context);
                    return true;
                }
                break;

            case TYPE_MOBILE_CONNECTED:

                if (!currentConnectionType.equals(lastConnectionType)) {
                    if(LoggerFacade.isLoggable(TAG,Log.DEBUG)){
                        LoggerFacade.debug(TAG, "allowVPNOverLTA()= " + pm.isAllowVpnOverLta() + ",  pm.isVpnLastState(): "+pm.isVpnLastState());
                    }
                    // Both the mobile policy and the previous connected state must hold. If either
                    // is false, nothing is started.
                    if (pm.isAllowVpnOverLta() && pm.isVpnLastState()) {
                        startVpnIfNot(context);
                        return true;
                    }

                }
                break;

            case TYPE_DISCONNECTED:
                forceStopVpn(context);
                break;

        }
        return false;
    }

    public static int getRetryCount(){
        return retryCount;
    }

    public static double getDataProtected() {
        return dataProtected;
    }

    public static boolean isRestartPending() {
        return restartPending;
    }

    /**
     * The listener writes this value: the first unknown-host failure raises it from 0 to 1, and a
     * successful connection sets it back to 0.
     */
    public static void setRetryCount(int count){
        retryCount = count;
    }

    public static void setDataProtected(double dataConsumed) {
        dataProtected = dataConsumed;
    }

    public static void setRestartPending(boolean status) {
        restartPending = status;
    }

    /**
     * This function determines what needs to be done based on the user's VPN settings and connection type
     */
    public static boolean applyRules(Context context,
                                  ConnectionType currentConnectionType,
                                  ConnectionType lastConnectionType,
                                  String lastSSID, String currentSSID, boolean isSecured) {

        // The listener is registered before any check, so callbacks are wired even while
        // permission is pending. initVpnListener also requests the plan status on every call.
        initVpnListener(context.getApplicationContext());
        // Without the user's VPN permission no rule runs and false is returned. onVpnConnected
        // sets the permission flag again, and a denial in onStartFailure clears it.
        if (!PolicyPreferenceStore.getInstance(context).isVpnPermissionAccepted()) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "VPN Permission is not accepted yet...");
            }
            return false;
        }
        // Builds the bypass app list once, before any start reads it through fetchBypassAppsMap.
        if (!PolicyPreferenceStore.getInstance(context).isVpnBypassAppsListPrepared()) {
            BypassAppsManager.storeBypassApps(context);
        }
        final int prefValue = PolicyPreferenceStore.getInstance(context).getProtectionPreference();
        final boolean wasVPNConnected = PolicyPreferenceStore.getInstance(context).isVpnLastState();
        final boolean wasVPNManuallyConnected = PolicyPreferenceStore.getInstance(context).isVpnManuallyConnected();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "applyRules, prefValue = " + prefValue
                    + ", currentConnectionType = " + currentConnectionType
                    + ", lastConnectionType = " + lastConnectionType + ", lastSSID = " + lastSSID + ", currentSSID = "
                    + currentSSID + ", wasVPNConnected = " + wasVPNConnected
                    + ", wasVPNManuallyConnected = " + wasVPNManuallyConnected + ", isSecured=" + isSecured );
        }

        // A stored value of -1 skips all rules and returns false. A value that fromValue maps to
        // null also returns false.
        if (prefValue != -1) {

            final ProtectionPreference.PreferenceOption prefOption = ProtectionPreference.PreferenceOption.fromValue(prefValue);
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "applyRules prefOption: " + prefOption);
            }
            if (prefOption == null) {
                return false;
            }
            // The result tells callers whether a VPN start was requested. The three preferences
            // map one-to-one onto the three rule methods.
            switch (prefOption) {

                case PROTECT_ALWAYS:
                    return applyAlwaysRules(context, currentConnectionType, lastConnectionType, lastSSID,
                            currentSSID, isSecured);

                case PROTECT_USER_CHOICE:
                    return applyUserChoiceRules(context,currentConnectionType,
                            lastConnectionType, lastSSID, currentSSID, isSecured);

                case PROTECT_UNKNOWN_WIFI:
                    return applyUnknownWifiRules(context,currentConnectionType,
                            lastConnectionType, lastSSID, currentSSID, isSecured);
            }
        }
        return false;
    }

    /**
     * This function simply blindly stops the currently running vpn, if any, even if there is a connectivity issue
     */
    public static void forceStopVpn(Context context) {

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "PR, forceStopVPN, vpnState = " + readVpnState(context));
        }
        // Clears the in-progress flag after stopping, so a start this stop cancelled does not
        // block a later startVpnIfNot.
        VpnConnectionManager.getInstance(context).stopVpn();
        PolicyPreferenceStore.getInstance(context).setVpnConnectionInProgress(false);
    }

    public static String readVpnState(Context context) {
        // Returns the state as a name string. Callers compare it with "CONNECTED", "CONNECTING",
        // "DISCONNECTING", "IDLE" and "UNKNOWN".
        return VpnConnectionManager.getInstance(context).getVpnStateName();
    }

    /**
     * Synchronized so that concurrent callers create and register only one listener.
     */
    public static synchronized void initVpnListener(final Context context) {

        if (vpnListener == null) {

            vpnListener = new VpnListener() {
                @Override
                public void onVpnError(final ErrorCode errorCode) {

                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onVPNStateError, errorCode = " + errorCode.toString());
                    }
                }

                @Override
                public void onPurchaseComplete(String s) {

                }

                @Override
                public void onStartFailure(ErrorCode errorCode) {

                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onStartVPNFailure, errorCode = " + errorCode);
                    }
                    // Clears the in-progress flag first so a later startVpnIfNot can try again.
                    PolicyPreferenceStore.getInstance(context).setVpnConnectionInProgress(false);
                    // A user refusal resets the stored permission, which makes applyRules return
                    // false until the permission is accepted again.
                    if(errorCode == ErrorCode.VPN_PERMISSION_DENIED_BY_USER){
                        PolicyPreferenceStore.getInstance(context).setVpnPermissionAccepted(false);
                    }
                    // For these four errors the partly started VPN is stopped and the last state
                    // is marked off at the end.
                    if (ErrorCode.ACCOUNT_LIMIT_REACHED == errorCode || ErrorCode.SOCKET_TIMEOUT_EXCEPTION == errorCode
                            || ErrorCode.MCAFEE_UNKNOWN == errorCode ||  ErrorCode.UNKNOWN_HOST_EXCEPTION == errorCode) {
                        VpnConnectionManager.getInstance(context).stopVpn();

                        if( ErrorCode.UNKNOWN_HOST_EXCEPTION == errorCode){

                            // Only one retry is made. The first unknown-host failure finds count
                            // 0, raises it to 1 and starts again. A second failure finds count 1
                            // and only clears the retry flag.
                            if(getRetryCount()==0){
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, "retrying to connect ");
                                }
                                PolicyPreferenceStore.getInstance(context).setVpnConnectionToRetry(true);
                                setRetryCount(getRetryCount()+1);
                                ProtectionRules.startVpn(context);
                            }else {
                                PolicyPreferenceStore.getInstance(context).setVpnConnectionToRetry(false);
                            }
                        }
                        PolicyPreferenceStore.getInstance(context).setVpnLastState(false);
                    }
                    PolicyPreferenceStore.getInstance(context).isVpnManuallyConnected();
                }

                @Override
                public void onStopFailure(ErrorCode errorCode) {

                    // Even a failed stop marks the VPN as not last connected.
                    PolicyPreferenceStore.getInstance(context).setVpnLastState(false);
                }

                @Override
                public void onPlanStatusFailure(ErrorCode errorCode) {

                }


                @Override
                public void onCountryListFailure(ErrorCode errorCode) {

                }

                @Override
                public void onPurchaseFailure(ErrorCode errorCode) {

                }

                @Override
                public void onVpnStateChanged(String newState) {
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onVPNStateChanged, vpnState = " + newState);
                    }

                    // On IDLE a notification with the current SSID is shown unless the user turned
                    // off the disconnect popup. The trusted-network notice follows when that SSID
                    // is trusted.
                    if (newState.equalsIgnoreCase("IDLE")) {

                        if (!PolicyPreferenceStore.getInstance(context.getApplicationContext()).isDontShowVpnDisconnectPopup()) {
                            SystemNotifier.getInstance().notifyUserWithArg(context.getApplicationContext(),
                                    SystemNotifier.NOTIFICATION_ID_WIFI_DETECTED, ConnectionState.getInstance().getSsid());
                        }
                        final String currentSSID = ConnectionState.getInstance().getSsid();

                        if (isTrustedNetwork(context, currentSSID)) {
                            notifyTrustedNetwork(context, currentSSID);
                        }
                    } else if (newState.equalsIgnoreCase("CONNECTED")) {
                        final ConnectionState connectionState = ConnectionState.getInstance();
                        final ConnectionType connectionType = connectionState.getConnectionType();
                        // The name stays empty for connection types other than Wi-Fi and mobile.
                        String networkName = "";
                        switch (connectionType) {
                            case TYPE_WIFI_CONNECTED:
                                networkName = connectionState.getSsid();
                                break;
                            case TYPE_MOBILE_CONNECTED:
                                networkName = context.getApplicationContext().getResources().getString(R.string.mobile_data);
                                break;
                        }
                        SystemNotifier.getInstance().notifyUserWithArg(context.getApplicationContext(), 505, networkName);
                    }
                }

                @Override
                public void onVpnConnected(String s) {

                    // Resets the retry state so a later unknown-host failure gets a fresh retry.
                    setRetryCount(0);
                    PolicyPreferenceStore prefs = PolicyPreferenceStore.getInstance(context);
                    prefs.setVpnConnectionToRetry(false);

                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onStartVPNSuccess called...");
                    }
                    prefs.setCaptivePortal(false);
                    // Records the VPN as last connected, which the User Choice rules read to
                    // restore it on later network changes.
                    prefs.setVpnLastState(true);
                    prefs.setCurrentVpnLocation(s);
                    // A successful connection shows the permission was granted, so the stored flag
                    // is set if it was off.
                    if(!prefs.isVpnPermissionAccepted()){
                        prefs.setVpnPermissionAccepted(true);
                    }
                    // The first-time flag is cleared only when the home screen's auto-start flag
                    // is not set.
                    if (prefs.isFirstTimeVpn() && !HomeFragmentPresenter.vpnAutoStarted) {
                        prefs.setFirstTimeVpn(false);
                    }
                    // Copies the stored protected total into the static field that onTrafficUpdate
                    // adds to.
                    setDataProtected(prefs.getVpnDataProtected());
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onStartVPNSuccess, sDataProtected = " + getDataProtected());
                    }
                }

                @Override
                public void onVpnStopped() {

                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onStopVPNSuccess called...");
                    }
                    // Clears the in-progress and last-state flags, then carries out a pending
                    // restart once by starting again.
                    PolicyPreferenceStore.getInstance(context).setVpnConnectionInProgress(false);
                    PolicyPreferenceStore.getInstance(context).setVpnLastState(false);
                    if(isRestartPending()){
                        ProtectionRules.setRestartPending(false);
                        ProtectionRules.startVpn(context);
                    }
                }

                @Override
                public void onCountryListUpdated(List<VpnCountry> list) {

                }

                @Override
                public void onPlanStatusUpdate(long usage, long remainingData, boolean isPremium) {
                    // When the premium status differs from the stored one, it is saved and 250 is
                    // written as the last remaining-data value.
                    if (isPremium != PolicyPreferenceStore.getInstance(context.getApplicationContext()).isPaidUser()) {
                        PolicyPreferenceStore.getInstance(context.getApplicationContext()).setPaidUser(isPremium);
                        PolicyPreferenceStore.getInstance(context.getApplicationContext()).setLastRemainingData(250);
                    }

                    // Converts bytes to megabytes by dividing by 1,048,576. For example,
                    // 262,144,000 bytes gives 250.0.
                    final double remainingDataMb = (double) remainingData / (1024 * 1024);
                    final double usageConsumedMb = (double) usage / (1024 * 1024);
                    if (!isPremium) {
                        // Remaining data is stored only for non-premium plans, and only when it
                        // differs from the stored value as judged by isEqual.
                        if (!StickyNotificationUtils.isEqual(remainingDataMb, PolicyPreferenceStore.getInstance(context.getApplicationContext()).getLastRemainingData())) {
                            PolicyPreferenceStore.getInstance(context.getApplicationContext()).setLastRemainingData(remainingDataMb);
                        }
                    }

                    if (!StickyNotificationUtils.isEqual(usageConsumedMb, PolicyPreferenceStore.getInstance(context.getApplicationContext()).getVpnDataProtected())) {
                        PolicyPreferenceStore.getInstance(context).setVpnDataProtected(usageConsumedMb);
                    }
                    // The checks below use StickyNotificationUtils.isPremium, not the isPremium
                    // argument of this callback.
                    final boolean isVpnPremium = StickyNotificationUtils.isPremium(context);


                   // For non-premium users the VPN stops once usage reaches 250 MB or remaining
                   // data is zero or less. For example, usage of 250.0 or remaining data of -0.5
                   // both trigger the stop.
                   if (!isVpnPremium && (usageConsumedMb >= 250 || remainingDataMb <= 0)) {
                        ProtectionRules.stopVpn(context.getApplicationContext());
                   }
                   // Usage from 200 up to but not including 250 MB, such as 210, sets the message
                   // flag. Once set, the flag keeps this block from running again.
                   if(!isVpnPremium && usageConsumedMb >=200 && usageConsumedMb < 250 && !PolicyPreferenceStore.getInstance(context).is200mbMessageShown()) {

                       PolicyPreferenceStore.getInstance(context).set200mbMessageShown(true);

                    }

                   // At 250 MB or more the notification is sent only once, because the flag is set
                   // before sending and checked on later updates.
                   if(!isVpnPremium && usageConsumedMb >=250 && !PolicyPreferenceStore.getInstance(context).isDataOverNotificationShown() ) {
                       PolicyPreferenceStore.getInstance(context).setDataOverNotificationShown(true);
                       //Send free user data over notification
                       SystemNotifier.getInstance().notifyUser(context.getApplicationContext(), 504);
                    }
                }

                @Override
                public void onTrafficUpdate(final long txBytes, final long rxBytes) {
                    // Adds sent and received bytes and converts the sum to megabytes. For example,
                    // 524,288 + 524,288 bytes gives 1.0.
                    final double dataConsumed =(double) (txBytes + rxBytes) / (1024 * 1024);
                    if (dataConsumed > 0) {
                        // Only a positive amount for premium users is stored, as the in-memory
                        // total plus this amount.
                        if (StickyNotificationUtils.isPremium(context)) {
                            PolicyPreferenceStore.getInstance(context).setVpnDataProtected(getDataProtected() + dataConsumed);
                        }
                    }
                }
            };

            // The same object is registered for three event kinds. This runs only when the
            // listener is first created, so registration is not repeated.
            VpnConnectionManager.getInstance(context).addVpnSdkListener(vpnListener);
            VpnConnectionManager.getInstance(context).addVpnStateListener(vpnListener);
            VpnConnectionManager.getInstance(context).addTrafficListener(vpnListener);
        }
        // Runs on every call, even when the listener already exists. The result arrives through
        // onPlanStatusUpdate.
        VpnConnectionManager.getInstance(context).fetchPlanStatus();
    }

    public static boolean isTrustedNetwork(final Context context, final String currentSSID) {

        // Each stored entry is parsed with ServerProfileReader.fromString and its SSID compared
        // exactly, case included. An empty set returns false.
        final Set<String> trustedNetworks = PolicyPreferenceStore.getInstance(context).getTrustedNetworks();
        for (final String trustedNetwork : trustedNetworks) {
            if (currentSSID.equals(ServerProfileReader.fromString(trustedNetwork).getSsid())) {
                return true;
            }
        }
        return false;
    }

    public static void showTrustedNetworkNotification(final Context context, final String SSID) {

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "showTrustedNetworkNotification called...");
        }
        SystemNotifier.getInstance().notifyUserWithArg(context.getApplicationContext(), 506, SSID);
    }

    /**
     * Once the internet connection is confirmed, the vpn is started in the preferred location, if one is set,
     * with the list of bypass applications.
     */

    public static void connectToPreferredServer(final Context context) {
        // Unlike startVpnIfNot, there is no delay, state check or in-progress flag here. It starts
        // whenever the internet check succeeds.
        StickyNotificationUtils.checkInternetConnection(context, new ConnectionCallback() {
            @Override
            public void onResult(final boolean connected) {
                if (connected) {
                    final ArrayList<String> bypassAppsList = new ArrayList<>(BypassAppsManager.fetchBypassAppsMap(context).keySet());
                    final String preferredLocation = PolicyPreferenceStore.getInstance(context).getCurrentUserSelectedLocation();
                    // An empty location, or one equal to the default dropdown text ignoring case,
                    // counts as no choice, and the plain startVpn call is used.
                    if (!preferredLocation.isEmpty() && !preferredLocation.equalsIgnoreCase(context.getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default))) {
                        VpnConnectionManager.
                                getInstance(context).startVpnInCountry(preferredLocation, bypassAppsList);
                    } else {
                        VpnConnectionManager.
                                getInstance(context).startVpn(bypassAppsList);
                    }
                }

            }
        });
    }

    public static void startVpnIfNot(final Context context) {

        final String vpnState = readVpnState(context);
        // Waits 2 seconds before rechecking, or 3.5 seconds when the VPN is currently connected.
        // For example, a CONNECTED state gives 3500 ms. The no-argument Handler uses the calling
        // thread's Looper, so the caller's thread must have one.
        long delay = 2000;
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "PR, startVPNIfNot, vpnState before = " + vpnState);
        }

        if (vpnState.equals("CONNECTED")) {
            delay = 3500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is read again because it may have changed during the delay.
                final String vpnState = getVpnState(context);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "PR, startVPNIfNot, vpnState now = " + vpnState);
                }
                final PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);

                if (!vpnState.equals("CONNECTED") && !vpnState.equals("CONNECTING")) {
                    // Only DISCONNECTING, IDLE or UNKNOWN lead to a start. Any other state is left
                    // alone.
                    if(getVpnState(context).equalsIgnoreCase("DISCONNECTING") ||
                            getVpnState(context).equalsIgnoreCase("IDLE")||
                            getVpnState(context).equalsIgnoreCase("UNKNOWN")) {

                        StickyNotificationUtils.checkInternetConnection(context, new ConnectionCallback() {
                            @Override
                            public void onResult(boolean isInternetConnected) {
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, ">>>isInternetConnected = " + isInternetConnected);
                                }
                                // The in-progress flag stops a second start while one is under
                                // way. It is set just before the start call and cleared by
                                // forceStopVpn, onStartFailure or onVpnStopped.
                                if (isInternetConnected && !store.isVpnConnectionInProgress()) {
                                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                        LoggerFacade.debug(TAG, ">>>isInternetConnected VPN state: " + getVpnState(context));
                                    }
                                    final ArrayList<String> bypassAppsList = new ArrayList<>(BypassAppsManager.fetchBypassAppsMap(context).keySet());
                                    String location = store.getCurrentUserSelectedLocation();
                                    store.setVpnConnectionInProgress(true);
                                    // An empty location, or one equal to the default dropdown
                                    // text, means no country was chosen, so startVpn is used
                                    // instead of startVpnInCountry.
                                    if (!location.isEmpty() &&
                                            !location.equalsIgnoreCase(context.getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default))) {
                                        VpnConnectionManager.getInstance(context)
                                                .startVpnInCountry(location, bypassAppsList);
                                    } else {
                                        VpnConnectionManager.getInstance(context)
                                                .startVpn(bypassAppsList);
                                    }
                                }
                            }
                        });

                    }
                }

            }
        }, delay);
    }

    public static void stopVpnIfRunning(final Context context) {

        final String vpnState = readVpnState(context);
        // Any state other than IDLE, including CONNECTING, is stopped. The last state is also
        // marked off, so the User Choice rules will not restore the VPN.
        if (!vpnState.equals("IDLE")) {
            forceStopVpn(context);
            PolicyPreferenceStore.getInstance(context).setVpnLastState(false);
        }
    }

    /**
     * This API just checks for the current network and preference setting based on the current network status
     *
     * @param context
     * @return true if a VPN start was requested, false otherwise
     */
    public static boolean applyCurrentRules(final Context context) {

        final ConnectionState connectionState = ConnectionState.getInstance();
        // Passing TYPE_UNKNOWN and an empty last SSID makes the change checks pass. A Wi-Fi SSID
        // differs from "" unless it is empty too, and mobile differs from TYPE_UNKNOWN, so the
        // current network is handled as if newly joined.
        return applyRules(context, connectionState.getConnectionType(), ConnectionType.TYPE_UNKNOWN, "",
                connectionState.getSsid(), connectionState.isSecured());
    }

    public static boolean applyRulesForNetwork(final Context context, final String SSID, final boolean isSecured) {
        final ConnectionState connectionState = ConnectionState.getInstance();
        // Works like applyCurrentRules, but uses the SSID and security flag given by the caller.
        // The connection type still comes from ConnectionState.
        return applyRules(context, connectionState.getConnectionType(), ConnectionType.TYPE_UNKNOWN, "", SSID, isSecured);
    }
}
