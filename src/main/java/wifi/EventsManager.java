/*
 * Watches connectivity broadcasts and reports them to a ConnectivityListener as Wi-Fi, mobile or
 * disconnect events. The receiver classifies the active network, clears the captive portal flag or
 * starts a captive portal check, and posts a Message to eventHandler. The handler then calls the
 * listener on the thread whose Looper it was created with. stop does nothing until start has run,
 * and the started flag keeps it from unregistering a receiver that was never registered.
 */
package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.logging.LoggerFacade;

import app.network.CaptivePortalCheck;
import app.network.DeviceUtils2;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

/**
 * The EventsManager class is responsible for managing and monitoring the network connectivity changes.
 * It registers a broadcast receiver to listen for connectivity changes and handles the different types of network connections.
 */
public class EventsManager {

    private final static String TAG = "EventsManager";

    /**
     * Message codes passed from the receiver to eventHandler in Message.what.
     */
    private static final int MSG_WIFI_CONNECTED = 1;
    private static final int MSG_MOBILE_CONNECTED = 2;
    private static final int MSG_DISCONNECTED = 3;

    /**
     * Bundle keys that carry the Wi-Fi details in the message data.
     */
    private static final String KEY_WIFI_SSID = "key_wifi_ssid";
    private static final String KEY_WIFI_SECURED = "key_wifi_secured";

    /**
     * Set by start and cleared by stop. It guards unregistering, which throws for a receiver that
     * is not registered.
     */
    public boolean started = false;
    public Context appContext = null;
    public ConnectivityListener listener;

    /**
     * Constructs a new instance of the {@link EventsManager}.
     *
     * @param context  The application context.
     * @param listener The connectivity listener to be notified of network changes.
     */
    public EventsManager(Context context, ConnectivityListener listener) {
        // Holds the application context, so registration and unregistration use the same context.
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerFacade.debug(TAG, "connectivityStatesReceiver ");

            String action = intent.getAction();
            // eventHandler is declared later, but it is set by the time broadcasts arrive, because
            // the receiver only gets them after start registers it. The message is sent only in
            // the mobile, Wi-Fi and disconnected branches, so other network types and states
            // notify nobody.
            Message message = Message.obtain(eventHandler);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        // connected to the internet
                        if (activeNetwork.getState().equals(NetworkInfo.State.CONNECTED)) {

                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(TAG, ">>>>> connectivityStatesReceiver " + "CONNECTED");
                            }

                            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, ">>>>> connectivityStatesReceiver " + "TYPE_MOBILE");
                                }

                                // The stored captive portal flag is cleared for mobile data, as it
                                // is on disconnect.
                                PolicyPreferenceStore.getInstance(context).setCaptivePortal(false);
                                message.what = MSG_MOBILE_CONNECTED;
                                message.sendToTarget();
                            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {


                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, ">>>>> connectivityStatesReceiver " + "TYPE_WIFI");
                                }

                                //Check captive portal and enable/disable vpn
                                CaptivePortalCheck.getInstance(appContext).check();

                                boolean secured = false;
                                WifiManager mWifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                // If the Wi-Fi service is unavailable, no message is sent for this
                                // change.
                                if (mWifiManager != null) {

                                    //Wifi SSID with quotes
                                    String ssid = mWifiManager.getConnectionInfo().getSSID().replaceAll("^\"|\"$", "");

                                    // The pattern above removes one leading and one trailing
                                    // double quote, so "Home" in quotes becomes Home. From API 29,
                                    // security is read from scan results matching that SSID;
                                    // before that, it comes from the current connection's security
                                    // type. Both results pass through the same capability check.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        String capabilities = DeviceUtils2.getScanCapabilities(mWifiManager, ssid);
                                        secured = DeviceUtils2.isSecuredCapabilities(capabilities);
                                    } else {
                                        String securityType = DeviceUtils2.getWifiSecurityType(mWifiManager);
                                        secured = DeviceUtils2.isSecuredCapabilities(securityType);
                                    }

                                    message.what = MSG_WIFI_CONNECTED;
                                    Bundle data = new Bundle();
                                    data.putString(KEY_WIFI_SSID, ssid);
                                    data.putBoolean(KEY_WIFI_SECURED, secured);
                                    message.setData(data);
                                    message.sendToTarget();
                                }
                            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, ">>>>> connectivityStatesReceiver " + "TYPE_VPN");
                                }
                            }
                        }
                    } else {
                        // disconnected from internet
                        message.what = MSG_DISCONNECTED;
                        // Losing the active network also clears the captive portal flag, matching
                        // the mobile case.
                        PolicyPreferenceStore.getInstance(context).setCaptivePortal(false);
                        message.sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Start receivers.
     */
    public void start() {

        registerConnectivityReceiver();

        started = true;
    }


    public final void registerConnectivityReceiver() {
        final IntentFilter connectivityChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // API 34 and above registers with RECEIVER_NOT_EXPORTED, while older versions register
        // without a flag.
        if (Build.VERSION.SDK_INT > 33){
            appContext.registerReceiver(connectivityReceiver, connectivityChangeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else{
            appContext.registerReceiver(connectivityReceiver, connectivityChangeFilter);
        }

        LoggerFacade.debug(TAG, "startListenConnectivityState TYPE_VPN");
    }

    /**
     * Stops the events manager.
     */
    public void stop() {
        // Only unregisters after a start, so a second stop does nothing.
        if (started) {
            unregisterConnectivityReceiver();
            started = false;
        }
    }

    /**
     * Unregisters the connectivity receiver.
     */
    public final void unregisterConnectivityReceiver() {
        // Throws if the receiver is not registered, so callers go through stop, which checks
        // started first.
        appContext.unregisterReceiver(connectivityReceiver);
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the EventsManager, and listener callbacks run on that thread. That thread must
     * have a Looper.
     */
    public Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Unknown codes are ignored, and a null listener drops each event.
            switch (msg.what) {

                case MSG_WIFI_CONNECTED: {

                    Bundle data = msg.getData();

                    // Both values come from the bundle the receiver built for MSG_WIFI_CONNECTED.
                    String ssid = data.getString(KEY_WIFI_SSID);
                    boolean secured = data.getBoolean(KEY_WIFI_SECURED);

                    if (listener != null) {
                        listener.onWifiConnected(ssid, secured);
                    }
                    break;
                }
                case MSG_MOBILE_CONNECTED: {
                    if (listener != null) {
                        listener.onMobileConnected();
                    }
                    break;
                }
                case MSG_DISCONNECTED: {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    break;
                }
            }
        }
    };


}
