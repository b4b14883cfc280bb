/*
 * Builds a timeline of network-security states. Wi-Fi connects and disconnects, trusted-network
 * changes and VPN IDLE or CONNECTED transitions each update the static connected, protected,
 * trusted and SSID flags, then record a snapshot of them as a new log item. insertLogItem first
 * stamps an end time on the previous open entry, found through the last row id kept in the policy
 * preference store, then stores the new entry and remembers its id. The static isLogInProgress
 * flag causes an event that arrives while another is being written to be dropped. One shared
 * instance comes from getInstance and receives VPN events until stopWifiSecurityLogsMgr
 * unregisters it.
 */
package app.tornevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.util.List;
import java.util.Set;

import app.database.WifiLogRepository;
import app.logging.LoggerFacade;
import app.profile.ServerProfileReader;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import app.vpn4.VpnListener;

public class WifiSecurityLogger implements VpnListener {
    private static final String TAG = "WifiSecurityLogger";

    /**
     * Volatile so that the unlocked null check in getInstance sees an instance fully published by
     * another thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile WifiSecurityLogger instance = null;
    /**
     * Assigned only inside getInstance, so the insert and end-time methods depend on getInstance
     * having run at least once.
     */
    @SuppressLint("StaticFieldLeak")
    public static WifiLogRepository logDatabase;

    public Context context;
    public PolicyPreferenceStore storage;

    /**
     * Set at the start of each logging path and cleared at the end of insertLogItem; events that
     * find it set are ignored, not queued.
     */
    public static volatile boolean isLogInProgress = false;
    public static volatile boolean isConnected = false;
    public static volatile boolean isProtected = false;
    public static boolean isTrusted = false;
    /**
     * Kept so that VPN-state entries, which carry no SSID of their own, are logged under the last
     * network reported.
     */
    public static String currentSsid = "";


    public WifiSecurityLogger (Context context)
    {
        this.context = context;
        this.storage = PolicyPreferenceStore.getInstance(context);

        VpnConnectionManager.getInstance(context).addVpnSdkListener(this);
        VpnConnectionManager.getInstance(context).addVpnStateListener(this);
    }

    public static WifiSecurityLogger getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (WifiSecurityLogger.class)
            {
                if(instance == null)
                {
                    instance = new WifiSecurityLogger(context);
                }
                // Runs whenever instance was null at the outer check, so after
                // stopWifiSecurityLogsMgr clears instance, the next call also fetches the
                // repository again.
                logDatabase = WifiLogRepository.getInstance(context);
            }
        }
        return instance;
    }

    public void onWifiConnected(String ssidName,boolean isTrusted)
    {
        if (!isLogInProgress)
        {
            isLogInProgress = true;
            isConnected = true;

            // Stored statically because later VPN-state and disconnect entries reuse this trust
            // flag instead of receiving one.
            WifiSecurityLogger.isTrusted = isTrusted;
            WifiSecurityLogger.currentSsid = ssidName;
            WifiSecurityLogItem torneVexItem = createLogItem(ssidName,false,isTrusted);
            insertLogItem(torneVexItem);
        }
    }

    public void onWifiDisconnected(String ssidName)
    {
        if (!isLogInProgress)
        {
            isLogInProgress = true;
            isConnected = false;
            isProtected = false;
            currentSsid = ssidName;
            // The entry is written with an empty SSID, while currentSsid keeps the name passed in
            // for later VPN-state entries; isTrusted keeps its earlier value.
            WifiSecurityLogItem torneVexItem = createLogItem("",false,isTrusted);
            insertLogItem(torneVexItem);
        }
    }

    public void onTrustedNetworkChange(String ssidName,boolean connected,boolean protect) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG,">>>>> onTrustedNetworkChange() " +
                    "currentSSid: "+ssidName);
        }
        if (!isLogInProgress)
        {
            isLogInProgress = true;
            isConnected = connected;
            isProtected = protect;
            currentSsid = ssidName;
            // Trust comes from the static flag last set by onWifiConnected; this method changes
            // only the connected, protected and SSID state.
            WifiSecurityLogItem torneVexItem = createLogItem(ssidName,false,isTrusted);
            insertLogItem(torneVexItem);
        }
    }

    @Override
    public void onVpnStateChanged(String state) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG,">>>>> onVPNStateChanged() " +
                    "vpnState: "+state);
        }
        // Only IDLE and CONNECTED write an entry. DISCONNECTING and CONNECTING only clear
        // isProtected, and any other string changes nothing.
        switch(state)
        {
            case "IDLE":
                // Cleared before the in-progress check, so even when this event is dropped, the
                // next entry written records the VPN as off.
                isProtected = false;
                if (isLogInProgress)
                {
                    return;
                }
                else
                {
                    isLogInProgress = true;
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                    {
                        LoggerFacade.debug(TAG,">>>>> onVPNStateChanged() IDLE");
                    }
                    WifiSecurityLogItem torneVexItem = createLogItem(currentSsid,true,isTrusted);
                    insertLogItem(torneVexItem);
                }
                break;
            case "DISCONNECTING":
                isProtected = false;
                break;
            case "CONNECTING":
                isProtected = false;
                break;
            case "CONNECTED":
                isProtected = true;
                if (isLogInProgress)
                {
                    return;
                }
                else
                {
                    isLogInProgress = true;
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                    {
                        LoggerFacade.debug(TAG,">>>>> onVPNStateChanged() CONNECTED");
                    }
                    WifiSecurityLogItem torneVexItem = createLogItem(currentSsid,true,isTrusted);
                    insertLogItem(torneVexItem);
                }
                break;
        }
    }

    /**
     * Connected and protected come from the static flags, not from arguments, so callers set those
     * flags first. "Mobile Data" is always trusted under its own name. An SSID with no
     * trusted-network match is shown as itself and untrusted. A match is shown under its stored
     * name and is trusted only if isTrusted is true. For example, SSID Cafe matching a stored
     * entry named Office with isTrusted false gives dummyName Office and trusted false.
     */
    public final WifiSecurityLogItem createLogItem(String ssidName, boolean isFromVPNStateChange,boolean isTrusted)
    {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG, ">>>>> createNewWifiSecurityLogItem() CONNECTED "+
                    "ssid: "+ssidName + " => isFromVPNStateChange: "+isFromVPNStateChange);
        }
        WifiSecurityLogItem item = new WifiSecurityLogItem();

        item.setFromVpnStateChange(isFromVPNStateChange);
        item.setConnected(isConnected);
        item.setProtected(isProtected);
        // Looked up before the Mobile Data check, so the trusted list is scanned on every call.
        String trustedWiFi = getTrustedNetworkDummyName(ssidName);
        item.setSsidName(ssidName);

        if (ssidName.equals("Mobile Data"))
        {
            item.setDummyName(ssidName);
            item.setTrusted(true);
        }
        else
        {
            // Not a saved trusted network: show the SSID itself
            if (StickyNotificationUtils.isNullOrEmpty(trustedWiFi))
            {
                item.setDummyName(ssidName);
                item.setTrusted(false);
            }
            else
            {
                item.setDummyName(trustedWiFi);
                if (isTrusted)
                {
                    item.setTrusted(true);
                }
                else
                {
                    item.setTrusted(false);
                }
            }
        }
        item.setStartTime(System.currentTimeMillis());
        item.setEndTime(-1);

        return item;
    }

    /**
     * Parses each stored trusted-network string and returns the first whose SSID equals wifiSSID.
     * It prefers that entry's display name and falls back to the SSID when the name is null or
     * empty. An empty result means no match, which createLogItem reads as untrusted. If several
     * entries share an SSID, the set's iteration order decides which one wins.
     */
    public final String getTrustedNetworkDummyName(String wifiSSID)
    {
        Set<String> wiFiList = storage.getTrustedNetworks();
        for (String wifiBSSID:wiFiList)
        {
            ServerProfileReader profileReader = ServerProfileReader.fromString(wifiBSSID);

            if (LoggerFacade.isLoggable(TAG,Log.DEBUG))
            {
                LoggerFacade.debug(TAG,">>>>> getTrustedNetworkDummyName() "+
                        "wifiSSID: "+wifiSSID + " => scannedWiFi ssid: " +profileReader.getSsid()
                        + "  =>getDummyName: "+profileReader.getDummyName());

            }
            if (wifiSSID.equals(profileReader.getSsid()))
            {
                if (StickyNotificationUtils.isNullOrEmpty(profileReader.getDummyName()))
                {
                    return profileReader.getSsid();
                }
                else
                {
                    return profileReader.getDummyName();
                }
            }
        }
        return "";
    }

    /**
     * The previous entry is closed before the new one is inserted, so its end time is taken just
     * before the new entry is stored.
     */
    public final void insertLogItem(WifiSecurityLogItem item) {
        updateLastItemEndTime();

        long addedRowId = logDatabase.insertItem(item);
        item.setRowId(addedRowId);

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG, ">>>>> addNewItemToDB "+item.toString());
        }

        // A row id of -1 is treated as a failed insert: the stored last id is left alone, so the
        // next call still looks at the earlier entry.
        if (addedRowId != -1)
        {
            storage.setWifiSecLogsLastItemId(addedRowId);
        }

        isLogInProgress = false;
    }

    public final void updateLastItemEndTime()
    {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG, ">>>>> setLastItemEndTime() ");
        }
        long lastItemId = storage.getWifiSecLogsLastItemId();
        if (lastItemId != -1)
        {
            WifiSecurityLogItem lastItem = logDatabase.getItem(lastItemId);
            // Only an entry whose end time is still -1 is updated, so a repeated call never moves
            // an end time that is already set.
            if (lastItem != null && lastItem.getEndTime() == -1)
            {
                long endTime = System.currentTimeMillis();
                long primaryKey = logDatabase.updateEndTime(lastItemId, endTime);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, ">>>>> setLastItemEndTime primaryKey: " + primaryKey+" => updatedItem: "+lastItem.toString());
                }
            }
        }
    }

    /**
     * Stops VPN callbacks and drops the shared instance. The static flags and logDatabase keep
     * their values, so a later getInstance starts from the last recorded state.
     */
    public void stopWifiSecurityLogsMgr()
    {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
        {
            LoggerFacade.debug(TAG,"stopWifiSecurityLogsMgr() ");
        }
        VpnConnectionManager.getInstance(context).removeVpnStateListener(this);
        VpnConnectionManager.getInstance(context).removeVpnSdkListener(this);
        instance = null;
    }

    /**
     * The remaining listener callbacks do nothing; only onVpnStateChanged feeds the log.
     */
    @Override
    public void onVpnConnected(String vpnIp) {}

    @Override
    public void onVpnStopped() {}

    @Override
    public void onTrafficUpdate(long bytesIn, long bytesOut) {}

    @Override
    public void onVpnError(ErrorCode errorCode) {}

    @Override
    public void onCountryListFailure(ErrorCode errorCode) {}

    @Override
    public void onCountryListUpdated(List<VpnCountry> locations) {}

    @Override
    public void onPlanStatusUpdate(long subscriptionStatus, long expiryDate, boolean trial) {}

    @Override
    public void onPlanStatusFailure(ErrorCode errorCode) {}

    @Override
    public void onPurchaseFailure(ErrorCode errorCode) {}

    @Override
    public void onStopFailure(ErrorCode errorCode) {}

    @Override
    public void onStartFailure(ErrorCode errorCode) {}

    @Override
    public void onPurchaseComplete(String projectNumber) {}
}
