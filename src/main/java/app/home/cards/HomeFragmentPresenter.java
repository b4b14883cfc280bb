/*
 * Presents the home screen of a VPN client: it reads VPN state, plan data and network details from
 * VpnConnectionManager, PolicyPreferenceStore and connectivity helpers, and pushes them to a
 * HomeView. init must run first, since it sets dataStorage and vpnManager and registers this
 * presenter for SDK, traffic and state callbacks. onResume3 then registers a local connectivity
 * receiver and replays the current network and VPN state. VPN state names go through
 * setCurrentVpnStatus into the viewFor methods, which set the state, the network line and the
 * protection button together. The network name, trust flag and screen flags are static, so every
 * instance shares them.
 */
package app.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.homefragment.VpnConnectionState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;
import callbacks.ConnectionCallback;
import countrypicker.CountryItem;
import util.NetworkConnectivityManager;
import util.StickyNotificationUtils;
import vpn.bypass.BypassAppsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeFragmentPresenter implements VpnListener {
    public Context context;
    public HomeView view;
    /**
     * Both the connectivity receiver and setCurrentNetworkStatus write network_Name and
     * trustedNetwork, and whichever runs last decides what is shown.
     */
    public static String network_Name = "";
    public static boolean trustedNetwork = false;
    /**
     * Static and set only in init, so every method that reads preferences through it needs init to
     * have run on some instance first.
     */
    public static PolicyPreferenceStore dataStorage;
    public VpnConnectionManager vpnManager;
    /**
     * Set by onResume3 and cleared by the viewFor methods. While it is true, the next connecting
     * or connected state is shown again even if it is already on screen.
     */
    public static boolean isStartVPNRequested = false;
    /**
     * True while the connecting state is shown, so repeated CONNECTING states do not show it
     * again. The connected, idle and disconnecting views clear it.
     */
    public static boolean isConnectingShow = false;
    /**
     * Set in startVpn2 when the first-use permission request is shown. The default branch of
     * setCurrentVpnStatus then hides the progress indicator.
     */
    public static boolean isPermissionAutoShow = false;
    public static boolean vpnAutoStarted = false;
    /**
     * Handles only the connectivity-change action registered in onResume3, and updates the shared
     * network fields from its extras.
     */
    public BroadcastReceiver myLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                    LoggerFacade.debug("HomeFragmentPresenter", "myLocalBroadCastReceiver intent.getAction: " + intent.getAction());
                }
                // Connectivity change notification
                if (intent.getAction().equals(MSCIntents.CONNECTIVITY_CHANGE.toIntent(HomeFragmentPresenter.this.context).getAction())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The network is trusted only when both flags are true. Bundle.getBoolean
                        // gives false for a missing key, so a bundle without these extras counts
                        // as untrusted.
                        boolean isTrustedNetwork = bundle.getBoolean("key_wifi_is_trusted")
                                && bundle.getBoolean("key_wifi_is_secure");
                        trustedNetwork = isTrustedNetwork;
                        // A trusted network is shown by its user-given name and any other by its
                        // SSID. A missing key leaves network_Name null.
                        if (trustedNetwork) {
                            network_Name = bundle.getString("key_wifi_user_given_name");
                        } else {
                            network_Name = bundle.getString("key_wifi_ssid");
                        }
                        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                            LoggerFacade.debug("HomeFragmentPresenter", "myLocalBroadCastReceiver myLocalBroadCastReceiver bundle != null: ");
                        }
                        // Redraws only the network line, using the live connected flag from
                        // vpnManager.
                        updateFloatingView();
                    }
                }
            }
        }
    };

    public HomeFragmentPresenter(HomeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Must run before any other method, because almost all of them use dataStorage or vpnManager.
     */
    public void init() {
        dataStorage = PolicyPreferenceStore.getInstance(context);
        vpnManager = VpnConnectionManager.getInstance(context);
        // Registered before the first country-list request, so its answer reaches this presenter.
        registerVpnListeners();
    }

    /**
     * Shows the stored location and data usage, then calls unregisterVpnListeners, which only asks
     * vpnManager for the country list. The answer is handled here by onCountryListUpdated or
     * onCountryListFailure.
     */
    public void refreshState() {
        updateVpnLocation();
        updateDataUsage();
        unregisterVpnListeners();
    }

    /**
     * Listeners are removed while vpnManager is still set. After this, methods that use vpnManager
     * need init to run again.
     */
    public void releaseVpnManager() {
        removeVpnListeners();
        vpnManager = null;
    }

    /**
     * Pairs with the registration in onResume3.
     */
    public void unregisterConnectivityReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myLocalBroadCastReceiver);
    }

    public void onStart3() {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onStart()");
        }
    }

    public void onStop() {

    }

    public void onResume3() {
        // Makes the first connecting or connected state after a resume show again, even if it was
        // shown before.
        isStartVPNRequested = true;
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onResume()");
        }
        IntentFilter filter = new IntentFilter(MSCIntents.CONNECTIVITY_CHANGE.toIntent(context).getAction());
        // WiFiListenerService sends this broadcast locally, with the Wi-Fi extras.
        LocalBroadcastManager.getInstance(context).registerReceiver(myLocalBroadCastReceiver, filter);


        // Network status comes first, because the viewFor methods reached through
        // setCurrentVpnStatus display network_Name and trustedNetwork.
        setCurrentNetworkStatus();

        String currentVPNStatus = VpnConnectionManager.getInstance(context).getVpnStateName();
        setCurrentVpnStatus(currentVPNStatus);
    }

    /**
     * Called from onVpnConnected. On the first successful connection it shows progress and clears
     * the first-time flag, so startVpn2 stops showing the permission request from then on.
     */
    public final void resetAutoStart() {
        if (dataStorage.isFirstTimeVpn()) {
            view.setProgressVisible(true);
            dataStorage.setFirstTimeVpn(false);
        }
    }

    /**
     * Shared by CONNECTING, NEEDS_VPN_PERMISSION and startVpn. The button is disabled and labelled
     * as connecting.
     */
    public final void viewForConnecting() {
        LoggerFacade.debug("HomeFragmentPresenter",
                ".viewForConnecting........." );
        // Example: a second CONNECTING callback finds isConnectingShow true and the request flag
        // false, so only the network line and the button are refreshed.
        if ((!isConnectingShow) || (isStartVPNRequested)) {
            isConnectingShow = true;
            view.showVpnState(VpnConnectionState.VPN_CONNECTING, "");
        }
        isStartVPNRequested = false;

        view.updateNetworkStatus(network_Name, trustedNetwork, false);
        view.updateProtectionButton(true, false, context.getString(R.string.connecting));
    }

    /**
     * The connected state with its location is shown only once per request or resume. Later
     * CONNECTED callbacks only refresh the network line and the stop button.
     */
    public final void viewForConnected() {
        LoggerFacade.debug("HomeFragmentPresenter",
                "..viewForConnected........." );
        isConnectingShow = false;
        if (isStartVPNRequested) {
            isStartVPNRequested = false;
            view.showVpnState(VpnConnectionState.VPN_CONNECTED, StickyNotificationUtils.truncateCountryCode(dataStorage.getCurrentVpnLocation()));
        }
        view.updateNetworkStatus(network_Name, trustedNetwork, true);
        view.updateProtectionButton(false, true, context.getString(R.string.stop_vpn));
    }

    /**
     * Clears both flags, so a later connecting state is shown again.
     */
    public final void viewForIdle() {
        LoggerFacade.debug("HomeFragmentPresenter",
                "..viewForIdle........." );
        isConnectingShow = false;
        isStartVPNRequested = false;
        view.showVpnState(VpnConnectionState.VPN_IDLE, "");
        view.updateNetworkStatus(network_Name, trustedNetwork, false);
        view.updateProtectionButton(false, false, context.getString(R.string.start_vpn));
    }

    /**
     * The button stays disabled while disconnecting, as it does while connecting.
     */
    public final void viewForDisconnecting() {
        LoggerFacade.debug("HomeFragmentPresenter",
                "..viewForDisconnecting........." );
        isConnectingShow = false;
        isStartVPNRequested = false;
        view.showVpnState(VpnConnectionState.VPN_DISCONNECTING, "");
        view.updateNetworkStatus(network_Name, trustedNetwork, false);
        view.updateProtectionButton(true, false, context.getString(R.string.disconnecting));
    }

    public final void updateFloatingView() {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter",
                    "myLocalBroadCastReceiver updateVpnStatusFloatingView currentNetworkName: " + network_Name + "  isTrustedNetwork: " + trustedNetwork + "   mVPNMgr.isVPNStarted(): " + vpnManager.isVpnConnected());
        }
        view.updateNetworkStatus(network_Name, trustedNetwork, vpnManager.isVpnConnected());
    }

    /**
     * An empty stored selection is shown as the default dropdown text from the VPN manager
     * resources.
     */
    public final void updateVpnLocation() {
        String currentConnectedLocation = dataStorage.getCurrentUserSelectedLocation();
        if (currentConnectedLocation.isEmpty()) {
            currentConnectedLocation = context.getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default);
        }
        view.showLocation(currentConnectedLocation);
    }

    public final void updateDataUsage() {
        // Negative remaining data is shown as 0.
        double remainingData = dataStorage.getLastRemainingData();
        if (remainingData <= 0) remainingData = 0;
        view.updateDataUsage(dataStorage.getVpnDataProtected(), remainingData);

        // Usage is measured against a 250 limit. Example: remaining 20 gives used 230, which shows
        // the warning. Remaining 0 gives used 250 and no warning. Remaining above 250 gives a
        // negative value and no warning.
        double usedData = 250.0 - remainingData;
        if (usedData >= 225 && usedData < 250)
            showDataGettingOverDialog();
    }

    /**
     * Maps a VPN state name to one of the viewFor methods. A null or empty name returns early and
     * leaves the screen unchanged.
     */
    public final void setCurrentVpnStatus(String currentVPNStatus) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter",
                    "VPN_STATE setCurrentVPNStatus, vpnState = " + currentVPNStatus);
        }
        if (StickyNotificationUtils.isNullOrEmpty(currentVPNStatus))
            return;

        switch (currentVPNStatus) {
            case "CONNECTED":
                // The manually-connected flag is what protectionButtonClicked reads to choose
                // stopping over starting.
                dataStorage.setVpnManuallyConnected(true);
                CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "vpn connected manually connected set to true");
                viewForConnected();
                break;
            case "IDLE":
                viewForIdle();
                break;
            case "NEEDS_VPN_PERMISSION":
                // Trace: startVpn calls viewForConnecting, which clears isStartVPNRequested.
                // Control then falls into CONNECTING, and its second viewForConnecting only
                // refreshes the network line and the button.
                if (isStartVPNRequested && currentVPNStatus.equalsIgnoreCase("NEEDS_VPN_PERMISSION")) {
                    startVpn();
                }
                // fall through
            case "CONNECTING":
                viewForConnecting();
                break;
            case "DISCONNECTING":
                viewForDisconnecting();
                break;
            default:
                // Any unlisted state name is shown as idle.
                viewForIdle();
                if (isPermissionAutoShow) {
                    view.setProgressVisible(false);
                }
                break;
        }
    }

    private void showGenericErrorDialog() {
        // The generic error is the only dialog here drawn with the red error text colour. The
        // others pass -1.
        VPNDialogItem vpnDialogItem = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_GENERIC_ERROR.getId(),
                context.getString(R.string.popup_generic_error),
                context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, StickyNotificationUtils.getColorCompat(context, R.color.red_error_text_color));
        view.showDialog(vpnDialogItem);
    }

    private void showDataOverDialog() {
        // The same 250 limit used by updateDataUsage is formatted into the message.
        VPNDialogItem vpnDataOverDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_DATA_OVER.getId(),
                context.getString(R.string.popup_protection_limit_over, 250),
                context.getString(R.string.go_unlimited_small),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, StickyNotificationUtils.getColorCompat(context, R.color.red_error_text_color));
        view.showDialog(vpnDataOverDialog);
    }

    private void showNoInternetDialog() {
        VPNDialogItem vpnNoInternetDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                context.getString(R.string.popup_no_internet_text),
                context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        view.showDialog(vpnNoInternetDialog);

    }

    /**
     * @param countries list of {@link VpnCountry} fetched from VPN SDK.
     *                  Remove all the countries which are not present in SDO countries.
     */
    public final List<VpnCountry> filterCountries(List<VpnCountry> countries) {
        List<VpnCountry> filteredVpnCountries = new ArrayList<>();
        String sdoCountryList = dataStorage.getCountryList();

        // The stored JSON is parsed without an element type, and String.valueOf turns each element
        // into a code. When parsing yields null, the result is empty.
        ArrayList<String> sdoCountries = new Gson().fromJson(sdoCountryList, ArrayList.class);
        if (sdoCountries != null) {
            for (Object sdoCountry : sdoCountries) {
                String code = String.valueOf(sdoCountry);
                filteredVpnCountries.add(new VpnCountry(code));
            }
        }
        // retainAll keeps only stored codes equal to some SDK country. The result follows the
        // stored order and keeps any duplicates in it.
        filteredVpnCountries.retainAll(countries);
        return filteredVpnCountries;
    }

    /**
     * Registers this presenter for all three callback kinds. removeVpnListeners undoes the same
     * three.
     */
    public final void registerVpnListeners() {
        vpnManager.addVpnSdkListener(this);
        vpnManager.addTrafficListener(this);
        vpnManager.addVpnStateListener(this);
    }

    public final void removeVpnListeners() {
        vpnManager.removeTrafficListener(this);
        vpnManager.removeVpnStateListener(this);
        vpnManager.removeVpnSdkListener(this);
    }

    /**
     * Only requests the country list. No listener is removed.
     */
    public void unregisterVpnListeners() {
        vpnManager.fetchCountryList();
    }

    public void protectionButtonClicked() {
        // Only logged. The stored manually-connected flag, not the live state, decides between
        // stop and start.
        String currentVpnState = vpnManager.getVpnStateName();
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "protectionButtonClicked, currentVPNState = " + currentVpnState);
        }
        if (dataStorage.isVpnManuallyConnected()) {
            CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "stopping the vpn as it was manually connected");
            // With the don't-show-again preference set, the VPN stops after a delay and the
            // manual-stop flags are recorded. Otherwise the confirmation dialog is shown and the
            // method returns.
            if (dataStorage.isDontShowVpnDisconnectPopup()) {
                stopVpnDelayed();
                dataStorage.setVpnManualState(false);
                dataStorage.setVpnManualDisconnected(true);
                dataStorage.setVpnManuallyStopped(1);
            } else {
                //showDisconnectPopup
                VPNDialogItem disconnectPopup = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_VPN_MANUALLY_DISCONNET.getId(),
                        context.getString(R.string.popup_manually_disconnected),
                        context.getString(R.string.protect_me),
                        context.getString(R.string.stop_vpn),
                        context.getString(R.string.popup_dont_show_again),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
                view.showDialog(disconnectPopup);
                return;
            }
            // Runs only on the direct stop path. While the popup is open the screen and the flag
            // stay as they are.
            removeVpnListeners();
            viewForIdle();
            dataStorage.setVpnManuallyConnected(false);
            CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "vpn disconnected manually connected set to false");
        } else {
            CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "starting the vpn as it was not manually connected");
            // Start path: listeners are re-registered, the plan status is fetched, the location is
            // refreshed, and then startVpn runs.
            removeVpnListeners();
            registerVpnListeners();
            stopVpnService();
            updateVpnLocation();
            startVpn();
        }
    }

    /**
     * Only asks vpnManager for the plan status. It does not stop the VPN.
     */
    public final void stopVpnService() {
        vpnManager.fetchPlanStatus();
    }

    private void startVpn() {
        // Connecting is shown before the asynchronous connection check. If there is no connection,
        // the callback resets the button to start and shows the no-internet dialog.
        viewForConnecting();
        StickyNotificationUtils.checkConnectionState(context, new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (isConnected) {
                    // The manual state is recorded before the start. onStartFailure reads it to
                    // decide whether to show idle.
                    dataStorage.setVpnManualState(true);
                    startVpn2();
                } else {
                    view.updateProtectionButton(false, false, context.getString(R.string.start_vpn));
                    showNoInternetDialog();

                }
            }
        });
    }

    public void startStickyNotificationService() {
        // Listeners are removed, the sticky service is started, and then the listeners are
        // registered again.
        removeVpnListeners();
        CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "startStickyNotificationService called");
        StickyNotificationUtils.startStickyService(context);
        registerVpnListeners();
    }

    public void startVpn2() {
        // Apps in the bypass map are passed as disallowed, so the VPN tunnel leaves them out.
        Set<String> disallowedAppsSet = BypassAppsManager.fetchBypassAppsMap(context).keySet();
        List<String> disallowedApps = new ArrayList<>(disallowedAppsSet);
        String countryCode = dataStorage.getCurrentVpnLocation();
        // The permission request shows on each start until resetAutoStart clears the first-time
        // flag after a connection.
        if (dataStorage.isFirstTimeVpn()) {
            view.showPermissionRequest();
            isPermissionAutoShow = true;
        }
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "startVPN countryCode :" + countryCode);
        }

        // An empty code or the default dropdown text starts without a country. Any other code
        // starts in that country.
        if (!countryCode.isEmpty() && !(countryCode.equals(context.getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default)))) {
            if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                LoggerFacade.debug("HomeFragmentPresenter", "startVPNExceptApps(countryCode, disallowedApps)");
            }
            vpnManager.startVpnInCountry(countryCode, disallowedApps);
        } else {
            if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                LoggerFacade.debug("HomeFragmentPresenter", "startVPNExceptApps(disallowedApps)" + disallowedApps.toString());
            }
            vpnManager.startVpn(disallowedApps);
        }
    }

    public void stopVpnDelayed() {
        // Disconnecting shows at once, and the stop call runs 800 ms later. Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one.
        viewForDisconnecting();
        long delay = 800;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                vpnManager.stopVpn();
            }
        }, delay);
    }

    public final void setCurrentNetworkStatus() {
        // Sets the shared network fields from the live connection, then redraws the network line.
        // It can overwrite values set by the connectivity receiver.
        if (NetworkConnectivityManager.isConnected(context)) {
            // Device or instance connection is through Mobile Network or Ethernet
            if (NetworkConnectivityManager.isMobileConnected(context)) {
                // Mobile network, mobile data is always secure
                trustedNetwork = true;
                // Mobile data is always marked trusted.
                network_Name = "Mobile Data";

            } else { // WiFi network
                // Network name and other info
                String currentWifiSSId = NetworkConnectivityManager.getCurrentSsid(context);
                if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                    LoggerFacade.debug("HomeFragmentPresenter", ">>>>> setCurrentNetworkStatus WiFi currentWifiSSId: " + currentWifiSSId);
                }
                // A null or empty trusted name means untrusted Wi-Fi, shown by its SSID. A trusted
                // name counts only if the Wi-Fi is secured.
                network_Name = NetworkConnectivityManager.getTrustedNetworkName(context, currentWifiSSId);
                if (StickyNotificationUtils.isNullOrEmpty(network_Name)) {
                    // Untrusted Wi-Fi network
                    trustedNetwork = false;
                    //No need to check for isWifiSecured
                    network_Name = currentWifiSSId;
                } else {
                    // Trusted network, lets check if Wi-Fi is encrypted
                    trustedNetwork = DeviceUtils2.isWifiSecured(context);
                }
                if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                    LoggerFacade.debug("HomeFragmentPresenter", ">>>>>setCurrentNetworkStatus WiFi currentNetworkName: " + network_Name + "  isTrustedNetwork: " + trustedNetwork);
                }
            }
        } else {
            // Without connectivity, the no-internet text is shown as the network name and the
            // network is untrusted.
            network_Name = context.getString(R.string.no_internet);
            trustedNetwork = false;
            if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                LoggerFacade.debug("HomeFragmentPresenter", ">>>>> setCurrentNetworkStatus()  no Network: " + "currentNetworkName: " + (network_Name) + ", isTrustedNetwork: " + trustedNetwork);
            }
        }
        view.updateNetworkStatus(network_Name, trustedNetwork, vpnManager.isVpnConnected());
    }

    public void saveSelectedCountry(CountryItem countryItem) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "saveSelectedCountry, countryCode = " + countryItem.getCode()
                    + ", getCurrentVpnLocation: " + dataStorage.getCurrentVpnLocation());
        }


        // Picking the location that is already selected, compared without case, does nothing. The
        // logged VPN location is not used in this check.
        if ((countryItem.getCode()).equalsIgnoreCase(PolicyPreferenceStore.getInstance(context).getCurrentUserSelectedLocation()))
            return;

        VPNDialogItem vpnConfirmLocationChangeDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_CONFIRM_LOCATION_CHANGE.getId(),
                context.getString(R.string.popup_confirm_location_change, countryItem.getName()),
                context.getString(R.string.popup_yes_connect),
                context.getString(R.string.cancel), -1);

        // The chosen code travels with the dialog, for the view to use when the user confirms.
        vpnConfirmLocationChangeDialog.setLocation(countryItem.getCode());
        view.showDialog(vpnConfirmLocationChangeDialog );
    }

    /**
     * Reuses the no-internet text, with a restart-protection button.
     */
    public final void showReconnectDialog() {
        VPNDialogItem vpnReconnectDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_VPN_RECONNECT.getId(),
                context.getString(R.string.popup_no_internet_text),
                context.getString(R.string.restart_protection),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        view.showDialog(vpnReconnectDialog);
    }

    public final void showDataGettingOverDialog() {
        VPNDialogItem vpnDataOverDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_DATA_GETTING_OVER.getId(),
                context.getString(R.string.notification_limit_to_expire),
                context.getString(R.string.upgrade),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        view.showDialog(vpnDataOverDialog);
    }

    @Override
    public void onCountryListFailure(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onGetCountryListFailure." +
                    "errorCode: " + errorCode);
        }
        view.showCountryError(errorCode);
    }

    @Override
    public void onCountryListUpdated(List<VpnCountry> countries) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onGetCountryListSuccess." +
                    "countries: [" + countries.toString() + "]");
        }
        // Only countries that are in both the stored list and the SDK list reach the view.
        List<VpnCountry> filteredCountries = filterCountries(countries);
        view.showCountries(filteredCountries);
    }


    @Override
    public void onPlanStatusUpdate(long usedBytes, long remainingBytes, boolean getIsAPaidUser) {
        // Bytes are converted to MiB, so 262144000 bytes gives 250.0. The data already used
        // becomes the first value shown.
        final double lastRemainingData = remainingBytes / 1048576.0;
        final double usedData = usedBytes / 1048576.0;
        double remaining = lastRemainingData;

        // When the SDK reports a paid user but the app does not see a premium user, the stored
        // remaining value replaces the SDK figure.
        if (getIsAPaidUser && !StickyNotificationUtils.isPremium(context)) {
            remaining = PolicyPreferenceStore.getInstance(context).getLastRemainingData();
        }
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onGetPlanStatusSuccess, " +
                    "getIsAPaidUser = " + getIsAPaidUser + ", isPremiumUser = " + StickyNotificationUtils.isPremium(context) + ", lastRemainingData = " + remaining
                    + ", usedData = " + usedData);
        }
        // Negative remaining data is shown as 0.
        if (remaining <= 0) remaining = 0;
        view.updateDataUsage(usedData, remaining);
    }

    @Override
    public void onPlanStatusFailure(ErrorCode errorCode) {

    }

    @Override
    public void onStartFailure(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.ERROR)) {
            LoggerFacade.error("HomeFragmentPresenter", "start vpn failure:" + errorCode);
        }
        // After 500 ms a pending retry flag skips everything. Otherwise progress is hidden, the
        // button is reset to start and the error is reported.
        long delay = 500;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PolicyPreferenceStore.getInstance(context).isVpnConnectionToRetry())
                    return;
                view.setProgressVisible(false);
                // The idle state is shown only when the start was a manual one.
                if (dataStorage.isVpnManualState()) {
                    view.showVpnState(VpnConnectionState.VPN_IDLE, "");
                }
                view.updateProtectionButton(false, false, context.getString(R.string.start_vpn));
                reportVpnError(errorCode);

            }
        }, delay);
    }

    @Override
    public void onStopFailure(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.ERROR)) {
            LoggerFacade.error("HomeFragmentPresenter", "stop vpn failure: " + errorCode);
        }
        // onStopVpnError has an empty body, so only the log line has an effect.
        onStopVpnError(errorCode);

    }

    @Override
    public void onVpnStateChanged(String vpnState) {
        CompositeLogTree.INSTANCE.debug("HomeFragmentPresenter", "VPN_STATE onVPNStateChanged, vpnState = " + vpnState);
        // Every state change goes through the same mapping as onResume3.
        setCurrentVpnStatus(vpnState);
    }

    @Override
    public void onTrafficUpdate(long bytesSent, long bytesReceived) {
        final boolean isPremiumUser = StickyNotificationUtils.isPremium(context);
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onTrafficUpdate, isPremiumUser = " + isPremiumUser + ", bytesTx = " + bytesSent);
        }
        // Premium users get remaining 0 with the protected total. Others get a fresh plan status
        // request, whose answer onPlanStatusUpdate shows.
        if (isPremiumUser) {
            view.updateDataUsage(dataStorage.getVpnDataProtected(), 0);
        } else {
            stopVpnService();
        }
    }

    /**
     * Used when reportVpnError finds no network or a network exception.
     */
    public final void showNoInternetVpnStatus() {
        view.showVpnState(VpnConnectionState.VPN_IDLE, "");
        view.updateProtectionButton(false, false, context.getString(R.string.start_vpn));
        showNoInternetDialog();
    }

    public final void onStopVpnError(ErrorCode errorCode) {

    }

    public final void reportVpnError(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "VPN_STATE errorCode: " + errorCode);
        }

        // No network wins over any error code.
        if (!DeviceUtils2.isNetworkAvailable(context)) {
            showNoInternetVpnStatus();
            return;
        }

        switch (errorCode) {
            case VPN_PERMISSION_DENIED_BY_USER:
                // No dialog. The caller has already reset the button.
                break;
            case CONNECTION_LOST:
                // Connection loss offers a reconnect dialog.
                showReconnectDialog();
                return;
            case ACCOUNT_LIMIT_REACHED:
                showDataOverDialog();
                break;
            case CODE_NETWORK_EXCEPTION:
            case UNKNOWN_HOST_EXCEPTION:
                showNoInternetVpnStatus();
                return;
            case UNKNOWN:
                // Example: a non-premium user with 0 remaining sees the data-over dialog. With
                // 12.5 remaining, or a premium user, control falls into default and shows the
                // generic error.
                if (!StickyNotificationUtils.isPremium(context)) {
                    if (dataStorage.getLastRemainingData() <= 0) {
                        showDataOverDialog();
                        return;
                    }
                }
            default:
                showGenericErrorDialog();
                break;

        }
    }

    @Override
    public void onVpnConnected(String countryCode) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onStartVPNSuccess vpn established with " + countryCode);
        }

        view.showVpnState(VpnConnectionState.VPN_CONNECTED, StickyNotificationUtils.truncateCountryCode(countryCode));
        // The first-time flag is cleared only after a real connection, not when a start is only
        // attempted.
        resetAutoStart();
        view.showVpnLocation(countryCode);
        // The AppsFlyer start-protection event carries the country code and is sent on a new
        // thread, off the callback's thread.
        new Thread(new Runnable() {
            public void run() {
                if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
                    LoggerFacade.debug("HomeFragmentPresenter", "Firing AppsFlyer Event");
                }
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_param_1", countryCode);
                AppsFlyerLib.getInstance().logEvent(
                        context,
                        "start protection",
                        eventValues);
            }
        }).start();
    }

    @Override
    public void onVpnStopped() {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "stop vpn completed");
        }
    }

    @Override
    public void onVpnError(ErrorCode errorCode) {

    }

    @Override
    public void onPurchaseComplete(String purchaseType) {
        if (LoggerFacade.isLoggable("HomeFragmentPresenter", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragmentPresenter", "onPurchaseSuccess: " + purchaseType);
        }
        // After a purchase, the plan status is requested again so the data figures can update.
        stopVpnService();
    }

    @Override
    public void onPurchaseFailure(ErrorCode errorCode) {

    }
}
