/*
 * Handles system broadcasts for boot, shutdown and package install or removal, and does nothing
 * until the first-start and first-landing gates in PolicyPreferenceStore are cleared. On boot, it
 * registers itself with VpnConnectionManager, records the reboot and applies the protection rules
 * if the network is up and the VPN is IDLE. The VPN callbacks then re-apply the rules on later
 * IDLE states and post messages 50 or 51 to the handler to detach. On shutdown, it updates the
 * remembered VPN state and reports the network being left. Package events edit the stored
 * bypass-app set.
 */
package com.zenrivio.safeconnectui.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.bypassvpn.BypassApp;
import com.zenrivio.safeconnect.framework.core.BaseReceiver;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.ProtectionPreference;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import vpn.bypass.BypassAppsManager;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import systemnotify.SystemNotifier;
import app.troubleshooting.TroubleshootingUtils;
import util.NetworkConnectivityManager;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;
import app.tornevex.WifiSecurityLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents the implementation of the Intent Receiver to receive
 * actions from the intent filter This is used to listen to the OS for certain
 * actions like device shutdown or power off.
 */

public class MSCSystemIntentReceiver extends BaseReceiver implements VpnListener {
    public static final String TAG = "MSCSystemIntentReceiver";
    /**
     * Application context saved by handleIntent; the VPN callbacks, checkScheduledNotice and
     * reportShutdownNetwork all read it, so they depend on handleIntent having run first on this
     * instance.
     */
    public Context context;
    /**
     * Assigned only in the boot branch; the handler dereferences it, and messages reach the
     * handler only from callbacks registered right after that assignment.
     */
    public VpnConnectionManager vpnMgr;
    // 50 stops listening to SDK events, 51 stops listening to VPN state changes
    public Handler handler = new Handler() {
        // The removal runs later on the handler's thread, after the callback that sent the message
        // has returned, rather than inside that callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored.
            if (msg.what == 50) {
                vpnMgr.removeVpnSdkListener(MSCSystemIntentReceiver.this);
            } else if (msg.what == 51) {
                vpnMgr.removeVpnStateListener(MSCSystemIntentReceiver.this);
            }
        }
    };

    /**
     * Handles the broadcast as this class extends BaseReceiver
     */
    @Override
    public void handleIntent(Context context, Intent intent) {
        // The action string is what selects the MSCIntents value, so a broadcast without one
        // cannot be mapped and is dropped.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        // fromIntentString can yield null for actions it does not map; such broadcasts pass the
        // null check below and end without effect.
        final MSCIntents mscIntent = MSCIntents.fromIntentString(intent.getAction());
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "handleBroadcast mscIntent..." + mscIntent);
        }
        if (mscIntent != null) {
            // Keeps the application context rather than the broadcast context, because callbacks
            // and helpers use it after this call returns.
            this.context = context.getApplicationContext();
            // Before doing action check if EULA is accepted or landing is gone through
            if (PolicyPreferenceStore.getInstance(this.context).isFirstTimeStart()
                    || PolicyPreferenceStore.getInstance(this.context).isFirstTimeLanding()) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "Eula not accepted OR landing is not done, so do nothing");
                }
                return;
            }

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "Event is: " + mscIntent);
            }

            // A value with no case here falls through the switch and nothing happens.
            switch (mscIntent) {
                // The normal and both quick-boot completion actions take the same path.
                case BOOT_COMPLETED:
                case HTC_QUiCK_BOOT_COMPLETED:
                case QUiCK_BOOT_COMPLETED:
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "BOOT, MSC boot completed...");
                    }
                    // This is the only place vpnMgr is assigned, and the listener callbacks
                    // further down rely on it.
                    vpnMgr = VpnConnectionManager.getInstance(this.context);
                    // Messages 50 and 51 drop these again once the VPN has settled after boot.
                    vpnMgr.addVpnSdkListener(this);
                    vpnMgr.addVpnStateListener(this);
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "BOOT, setting device rebooted to true");
                    }
                    // The reboot flag is set whether or not the network is up or the VPN is
                    // already running.
                    PolicyPreferenceStore.getInstance(context).setDeviceRebooted(true);
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "BOOT, MSC boot completed, connected? " +
                                DeviceUtils2.isNetworkAvailable(this.context) + ", " + "VPNState = " + vpnMgr.getVpnStateName());
                    }
                    //If device is connected, check if the VPN is started or not.
                    //If it is not started, then apply the current rules. Else, nothing to do.
                    if (DeviceUtils2.isNetworkAvailable(this.context)) {
                        // Example: with the network up and state "IDLE", the rules are applied
                        // now. With state "CONNECTED" this is skipped, and a later transition to
                        // IDLE is handled by onVpnStateChanged.
                        if (vpnMgr.getVpnStateName().equals("IDLE")) {
                            ProtectionRules.applyCurrentRules(this.context);
                        }
                    }
                    // Runs on every boot, regardless of network or VPN state, so a stored reminder
                    // time is acted on after a restart.
                    checkScheduledNotice();
                    TroubleshootingUtils.resumeAfterBoot(this.context);
                    break;
                case QUICKBOOT_POWER_OFF:
                case SHUTDOWN_POWER_OFF:
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "SHUTDOWN_POWER_OFF, MSC device off...");
                    }
                    // The stored preference value is mapped to an enum, and only
                    // PROTECT_USER_CHOICE changes the stored last state below.
                    ProtectionPreference.PreferenceOption mProtectionPreference =
                            ProtectionPreference.PreferenceOption.fromValue(PolicyPreferenceStore.getInstance(this.context).getProtectionPreference());
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "SHUTDOWN_POWER_OFF, prefOption = " + mProtectionPreference);
                    }
                    //For the user choice option, the VPN is remembered as off after the shutdown.
                    if (mProtectionPreference == ProtectionPreference.PreferenceOption.PROTECT_USER_CHOICE) {
                        PolicyPreferenceStore.getInstance(this.context).setVpnLastState(false);
                    }
                    // A fresh lookup is used because vpnMgr is set only in the boot branch and can
                    // still be null on this receiver instance.
                    VpnConnectionManager mVpnManager = VpnConnectionManager.getInstance(this.context);
                    mVpnManager.refreshVpnState();
                    // Reports the network the device is currently on as disconnected, since
                    // shutdown ends it.
                    reportShutdownNetwork();
                    break;
                case PACKAGE_ADDED:
                    // The package name is the scheme-specific part of the package: URI, e.g.
                    // package:com.example.app gives com.example.app.
                    String appPackage = intent.getData().getSchemeSpecificPart();
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "PACKAGE_ADDED, appPackage = " + appPackage);
                    }
                    // The category lookup and preference write run on a new thread so handleIntent
                    // returns without waiting for them; the runnable captures appPackage and reads
                    // the context field.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, BypassApp> packageMap = BypassAppsManager.fetchBypassAppsMap(MSCSystemIntentReceiver.this.context);
                            // Packages already present in the bypass map are left as stored,
                            // whatever their flags.
                            if (!packageMap.containsKey(appPackage)) {
                                String category = BypassAppsManager.fetchAppCategory(MSCSystemIntentReceiver.this.context, appPackage);
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, "PACKAGE_ADDED, " + appPackage + " belongs to category " + category);
                                }

                                // Only a non-null category equal to Entertainment, ignoring case,
                                // adds the app; a null lookup result leaves the set unchanged.
                                if (category != null && category.equalsIgnoreCase("Entertainment")) {
                                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                        LoggerFacade.debug(TAG, "PACKAGE_ADDED, adding the app " +
                                                appPackage + " to bypass apps list as it belongs to Entertainment...");
                                    }
                                    // The entry is serialized with getJSONObjectString because the
                                    // preference store keeps bypass apps as a set of strings.
                                    BypassApp bypassApp = new BypassApp(appPackage, true, false);
                                    // Read, add, write back: if the identical JSON string is
                                    // already in the set, the set does not grow.
                                    Set<String> packageSet = PolicyPreferenceStore.getInstance(MSCSystemIntentReceiver.this.context).getVpnBypassApps();
                                    packageSet.add(bypassApp.getJSONObjectString());
                                    PolicyPreferenceStore.getInstance(MSCSystemIntentReceiver.this.context).setVpnBypassApps(packageSet);
                                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                        LoggerFacade.debug(TAG, "PACKAGE_ADDED, " + appPackage +
                                                " successfully added to the bypass apps list...");
                                    }
                                }
                            }
                        }
                    }).start();
                    break;
                case PACKAGE_REMOVED:
                    String appPkg = intent.getData().getSchemeSpecificPart();
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "PACKAGE_REMOVED, appPackage = " + appPkg);
                    }
                    // An update sends a removal flagged as replacing before the app is added again,
                    // so its bypass entry is kept.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        break;
                    }
                    // The map is keyed by package name, which is why containsKey and remove take
                    // appPkg directly.
                    HashMap<String, BypassApp> packageMap = BypassAppsManager.fetchBypassAppsMap(this.context);
                    if (packageMap.containsKey(appPkg)) {
                        BypassApp app = packageMap.get(appPkg);
                        //If disableVPN flag is true, do not allow the app to get removed from bypass apps list, as it is
                        //an app added by the application as part of VPN connection.
                        if (app.shouldDisableVPN()) {
                            // Returning here ends handleIntent just as break would, since nothing
                            // follows the switch.
                            return;
                        }
                        packageMap.remove(appPkg);
                        // The stored set is rebuilt from the remaining map values instead of being
                        // edited, so every surviving entry is re-serialized.
                        Set<String> packageSet = new HashSet<String>();
                        for (BypassApp bypassApp : packageMap.values()) {
                            packageSet.add(bypassApp.getJSONObjectString());
                        }
                        PolicyPreferenceStore.getInstance(this.context).setVpnBypassApps(packageSet);
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "PACKAGE_REMOVED, " + appPkg +
                                    " successfully removed from bypass apps list...");
                        }
                    }
                    break;

            }
        }

    }

    /**
     * Reached only after the boot branch registered this receiver. It notifies the user and posts
     * 50, which drops the SDK listener only; the state listener stays attached.
     */
    @Override
    public void onVpnConnected(String serverName) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "BOOT, onStartVPNSuccess called...");
        }
        SystemNotifier.getInstance().notifyUser(context, 502);
        handler.sendEmptyMessage(50);
    }

    @Override
    public void onVpnStopped() {

    }

    /**
     * Only logs; neither listener is detached here.
     */
    @Override
    public void onVpnError(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "BOOT, onVPNStateError, errorCode = " +
                    (errorCode != null ? errorCode.toString() : " VPN State Error"));
        }
    }

    /**
     * A failed start drops the SDK listener but keeps the state listener, so a later IDLE state
     * still re-applies the rules.
     */
    @Override
    public void onStartFailure(ErrorCode errorCode) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "BOOT, onStartVPNFailure called...");
        }
        handler.sendEmptyMessage(50);
    }

    @Override
    public void onStopFailure(ErrorCode errorCode) {

    }

    @Override
    public void onTrafficUpdate(long txBytes, long rxBytes) {

    }

    @Override
    public void onCountryListUpdated(List<VpnCountry> serverList) {

    }

    @Override
    public void onPurchaseComplete(String planId) {

    }

    @Override
    public void onPurchaseFailure(ErrorCode errorCode) {

    }

    @Override
    public void onPlanStatusFailure(ErrorCode errorCode) {

    }

    @Override
    public void onCountryListFailure(ErrorCode errorCode) {

    }

    @Override
    public void onPlanStatusUpdate(long remaining, long totalAllotted, boolean zeroRating) {

    }

    /**
     * Reads a stored reminder time in milliseconds; any value below zero skips both actions.
     * Example: stored 1000 with current time 2000 notifies now, while stored 5000 with current
     * time 2000 registers an alarm instead.
     */
    public final void checkScheduledNotice() {
        long msecsUtcTime = PolicyPreferenceStore.getInstance(context).getReminderNotifyUserTime();

        if (msecsUtcTime > -1) {
            if (System.currentTimeMillis() >= msecsUtcTime) {
                SystemNotifier.getInstance().notifyUser(context, 504);
            } else {
                SystemNotifier.getInstance().registerAlarm(context);
            }
        }
    }

    /**
     * Re-applies the rules each time the state reaches IDLE while the network is up. A false
     * result posts 50, so the state listener stays and the next IDLE tries again; a true result
     * posts 51, which stops state updates. Other states, or no network, do nothing.
     */
    @Override
    public void onVpnStateChanged(String vpnState) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "BOOT, onVPNStateChanged, vpnState = " + vpnState);
        }
        if (DeviceUtils2.isNetworkAvailable(context)) {
            if (vpnState.equals("IDLE")) {
                boolean vpnON = ProtectionRules.applyCurrentRules(context);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "BOOT, onVPNStateChanged, vpnON = " + vpnON);
                }
                if (!vpnON) {
                    handler.sendEmptyMessage(50);
                }else{
                    handler.sendEmptyMessage(51);
                }
            }
        }
    }

    /**
     * Chooses the identifier passed to onWifiDisconnected: the fixed label Mobile Data when on
     * cellular, the current SSID when connected otherwise, and an empty string when not connected
     * at all.
     */
    public final void reportShutdownNetwork() {
        if (NetworkConnectivityManager.isConnected(context)) {
            if (NetworkConnectivityManager.isMobileConnected(context)) {
                String networkId = "Mobile Data";
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "SHUTDOWN_POWER_OFF, isConnectedToMobile = " + networkId);
                }
                WifiSecurityLogger.getInstance(context).onWifiDisconnected(networkId);

            } else {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "SHUTDOWN_POWER_OFF, isConnectedToWiFi = " + NetworkConnectivityManager.getCurrentSsid(context));
                }
                WifiSecurityLogger.getInstance(context).onWifiDisconnected(NetworkConnectivityManager.getCurrentSsid(context));
            }
        } else {
            String networkId = "";
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "SHUTDOWN_POWER_OFF, Not Connected to any network = Mobile Data");
            }
            WifiSecurityLogger.getInstance(context).onWifiDisconnected(networkId);
        }
    }



}
