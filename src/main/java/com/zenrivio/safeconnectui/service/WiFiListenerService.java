/*
 * Runs as a started, sticky background service that reacts to connectivity changes reported by an
 * EventsManager. Each callback cancels the open-Wi-Fi notification. Unless the mobile callback
 * returns early, it then reads the previous type and SSID from the shared ConnectionState,
 * overwrites them, passes old and new values to ProtectionRules.applyRules, reports to the
 * WifiSecurityLogger and sends an in-process connectivity broadcast. An unsecured Wi-Fi network
 * while the VPN is idle also raises a notification that opens the main screen.
 */
package com.zenrivio.safeconnectui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.mainActivityMgr.MainActivity;
import com.zenrivio.safeconnectui.service.ConnectionState.ConnectionType;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import util.NetworkConnectivityManager;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;
import wifi.ConnectivityListener;
import wifi.EventsManager;
import app.tornevex.WifiSecurityLogger;

public class WiFiListenerService extends Service {

    private static final String TAG = "WifiListenerService";
    /**
     * Fixed id for the open-network notification, so a new one replaces the old and each callback
     * can cancel it with the same id.
     */
    private static final int NOTIFY_OPEN_WI_FI_ID = 4132;
    /**
     * Minimum gap, in milliseconds (10,000), between a recorded mobile-connect time and a mobile
     * callback that is acted on.
     */
    private static final long TEN_SECONDS = 10*1000L;
    public EventsManager connectivityMonitor;
    public ConnectionState connectionState = ConnectionState.getInstance();
    public WifiSecurityLogger tracker;

    public NotificationManager notificationManager;
    /**
     * Zero at start, so the first mobile callback passes the ten-second check. It is only written
     * when a manual VPN disconnect flag is consumed.
     */
    public long lastMobileConnectTime = 0;

    /**
     * Each callback reads the previous state from ConnectionState before overwriting it, because
     * applyRules needs both the old and the new type and SSID.
     */
    public ConnectivityListener connectivityListener
            = new ConnectivityListener()
    {
        @Override
        public void onMobileConnected()
        {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onMobileNetworkConnected called, wasVPNManuallyDisconnected = " + PolicyPreferenceStore.getInstance(getApplicationContext()).isVpnManualDisconnected());

            getNotificationManager().cancel(NOTIFY_OPEN_WI_FI_ID);

            // A pending manual-disconnect flag is cleared and the current time is stored. This
            // event is then dropped without updating state or broadcasting.
            if (PolicyPreferenceStore.getInstance(getApplicationContext()).isVpnManualDisconnected()) {
                PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManualDisconnected(false);
                setLastMobileConnectTime(System.currentTimeMillis());
                return;
            }

            long currTime = System.currentTimeMillis();
            long lastCallDiff = (currTime - getLastMobileConnectTime());

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onMobileNetworkConnected called, timeOfLastMobileDataConnected = " + getLastMobileConnectTime() + ", currentTime = " + currTime + ", lastCallDiff = " + lastCallDiff);

            // Example: with the time stored at 1,000, a call at 6,000 gives a diff of 5,000, which
            // is not above 10,000, so it is ignored. A call at 12,000 (diff 11,000) proceeds. The
            // stored time is not refreshed in this branch.
            if(lastCallDiff > TEN_SECONDS) {
                String lastSsid = getConnectionState().getSsid();
                ConnectionType lastConnectionType = getConnectionState().getConnectionType();
                // A non-Wi-Fi type makes setConnection clear the SSID and the secured flag, so the
                // currentSsid read back is empty.
                getConnectionState().setConnection(ConnectionType.TYPE_MOBILE_CONNECTED, "", false);
                ConnectionType currentConnectionType = getConnectionState().getConnectionType();
                String currentSsid = getConnectionState().getSsid();
                ProtectionRules.applyRules(getApplicationContext(), currentConnectionType, lastConnectionType, lastSsid, currentSsid, false);
                getTracker().onWifiConnected("Mobile Data", true);

                // Status 2 uses the fixed label "Mobile Data" as both SSID and trusted name,
                // marked secure and trusted.
                broadcastConnectivity(2, "Mobile Data", true, true, "Mobile Data");

            } else {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                    LoggerFacade.debug(TAG, ">>>>> onMobileNetworkConnected called, this call was too fast so returning without any action...");
            }

        }

        @Override
        public void onWifiConnected(String wifiSSID, boolean isSecured)
        {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onWiFiNetworkConnected called, wasVPNManuallyDisconnected = " + PolicyPreferenceStore.getInstance(getApplicationContext()).isVpnManualDisconnected());

            getNotificationManager().cancel(NOTIFY_OPEN_WI_FI_ID);

            // Unlike the mobile path, the flag is cleared but processing continues.
            if (PolicyPreferenceStore.getInstance(getApplicationContext()).isVpnManualDisconnected()) {
                PolicyPreferenceStore.getInstance(getApplicationContext()).setVpnManualDisconnected(false);
            }

            String lastSsid = getConnectionState().getSsid();
            ConnectionType lastConnectionType = getConnectionState().getConnectionType();

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onWiFiNetworkConnected called, lastSSID " + lastSsid + " wifiSSID: " + wifiSSID + ", isSecured" + isSecured);

            // The placeholder SSID is replaced with a fresh lookup, so state, rules and the
            // trusted-name lookup all use the resolved name.
            if (wifiSSID.equalsIgnoreCase("<unknown ssid>")) {
                wifiSSID = NetworkConnectivityManager.getCurrentSsid(getApplicationContext());
            }

            getConnectionState().setConnection(ConnectionType.TYPE_WIFI_CONNECTED, wifiSSID, isSecured);

            ConnectionType currentConnectionType = getConnectionState().getConnectionType();
            String currentSsid = getConnectionState().getSsid();

            ProtectionRules.applyRules(getApplicationContext(), currentConnectionType, lastConnectionType, lastSsid, currentSsid, isSecured);

            // An empty SSID skips logging and the notification, but the rules and the broadcast
            // still run.
            if (!currentSsid.isEmpty()) {
                getTracker().onWifiConnected(currentSsid, isSecured);
                if (!isSecured) {
                    String vpnState = VpnConnectionManager.getInstance(WiFiListenerService.this).getVpnStateName();
                    // The notification is shown only for an unsecured network, while the VPN state
                    // name is exactly IDLE, on a device that is not Chrome OS.
                    if (vpnState.equals("IDLE")) {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "show open network notification wifiSSID: " + wifiSSID + "  isSecured: " + isSecured);
                        }
                        if (!DeviceUtils2.isChromeOs(getApplicationContext())) {
                            showOpenWifiNotification(currentSsid);
                        }
                    }
                }
            }

            String trustedNetworkGivenName = NetworkConnectivityManager.getTrustedNetworkName(getApplicationContext(), wifiSSID);

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onNetworkConnectivityChange onWiFiNetworkConnected() lastSSID: " + lastSsid + " currentSSID: " + currentSsid + "   trustedNetworkGivenName: " + trustedNetworkGivenName);

            // Trusted is true when a non-empty given name exists for the SSID, and that name is
            // forwarded with status 1.
            broadcastConnectivity(1, currentSsid, isSecured, !StickyNotificationUtils.isNullOrEmpty(trustedNetworkGivenName), trustedNetworkGivenName);
        }

        @Override
        public void onDisconnected()
        {
            getNotificationManager().cancel(NOTIFY_OPEN_WI_FI_ID);
            // The old SSID must be read before setConnection clears it, since both the tracker and
            // applyRules receive it.
            String lastSsid = getConnectionState().getSsid();
            ConnectionType lastConnectionType = getConnectionState().getConnectionType();

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, ">>>>> onNetworkConnectivityChange onNetworkDisconnected() lastSSID: " + lastSsid);

            getConnectionState().setConnection(ConnectionType.TYPE_DISCONNECTED, "", false);
            getTracker().onWifiDisconnected(lastSsid);

            broadcastConnectivity(3, getApplicationContext().getString(R.string.no_internet), false, false, "");

            // Here the broadcast goes out before the rules run. The current type is
            // TYPE_DISCONNECTED and the current SSID is empty.
            ProtectionRules.applyRules(getApplicationContext(), getConnectionState().getConnectionType(), lastConnectionType, lastSsid, "", false);
        }

    };

    public WiFiListenerService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only started use is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        connectionState = ConnectionState.getInstance();
        // Starting the monitor connects connectivityListener to connectivity events until
        // onDestroy stops it.
        connectivityMonitor = new EventsManager(this, connectivityListener);
        connectivityMonitor.start();
        // The tracker and notification manager are assigned here, after the monitor starts, and
        // the callbacks use both.
        tracker = WifiSecurityLogger.getInstance(getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy()
    {
        // Mirrors onCreate: the monitor and the logger set up there are stopped here.
        connectivityMonitor.stop();
        tracker.stopWifiSecurityLogsMgr();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
            LoggerFacade.debug(TAG, "NetworkStatus: onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // carries nothing this service reads.
        return START_STICKY;
    }

    private ConnectionState getConnectionState()
    {
        return connectionState;
    }

    private NotificationManager getNotificationManager()
    {
        return notificationManager;
    }

    private long getLastMobileConnectTime()
    {
        return lastMobileConnectTime;
    }

    private WifiSecurityLogger getTracker()
    {
        return tracker;
    }

    private void setLastMobileConnectTime(long time)
    {
        lastMobileConnectTime = time;
    }

    // status: 1 = Wi-Fi connected, 2 = mobile data connected, 3 = disconnected
    private void broadcastConnectivity(int status, String ssid, boolean isSecured, boolean isTrusted, String trustedNetworkGivenName)
    {
        sendConnectivityBroadcast(status, ssid, isSecured, isTrusted, trustedNetworkGivenName);
    }

    /**
     * Only the action of the CONNECTIVITY_CHANGE intent is reused. The extras go out through
     * LocalBroadcastManager, so only receivers in this process get them.
     */
    public final void sendConnectivityBroadcast(int status, String ssid, boolean isSecure, boolean isTrusted, String userGivenTrustedNetworkName)
    {
        Intent broadCastReceiverIntent = new Intent(MSCIntents.CONNECTIVITY_CHANGE.toIntent(getApplicationContext()).getAction());
        Bundle extras = new Bundle();
        extras.putInt("key_network_connectivity_status", status);
        extras.putString("key_wifi_ssid", ssid);
        extras.putBoolean("key_wifi_is_secure", isSecure);
        extras.putBoolean("key_wifi_is_trusted", isTrusted);
        extras.putString("key_wifi_user_given_name", userGivenTrustedNetworkName);
        broadCastReceiverIntent.putExtras(extras);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastReceiverIntent);
    }


    public final void showOpenWifiNotification(String openWifiSSID)
    {

        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.setPackage(getPackageName());
        activityIntent.setAction(MSCIntents.SHOW_LANDING_SCREEN.toIntent(this).getAction());
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Immutable pending intent, request code 0, opening MainActivity with the landing-screen
        // action. CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking another.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                activityIntent, PendingIntent.FLAG_IMMUTABLE);

        String notificationText = getString(R.string.notification_open_wifi_connected);
        notificationManager.createNotificationChannel(StickyNotificationUtils.createChannel());
        // The builder takes the id of a channel from createChannel, which is also passed to
        // createNotificationChannel above.
        Notification.Builder builder = new Notification.Builder(this, StickyNotificationUtils.createChannel().getId());

        builder
                    .setStyle(new Notification.BigTextStyle().bigText(notificationText))
                    .setContentText(notificationText)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_msc_notification_icon)
                    .setContentIntent(intent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true);
        // Without a usable SSID (null, empty or the placeholder), the notification has no title,
        // only the text.
        if (!StickyNotificationUtils.isNullOrEmpty(openWifiSSID) && !openWifiSSID.equalsIgnoreCase("<unknown ssid>")) {
            builder.setContentTitle(openWifiSSID);
        }
        Notification notification = builder.build();

        notificationManager.notify(NOTIFY_OPEN_WI_FI_ID, notification);
    }
}
