package com.lanrinor.sdk.client

import android.content.Context
import androidx.lifecycle.LiveData
import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus
import com.lanrinor.sdk.api.ssocks.SSocksState
import com.lanrinor.sdk.listener.VpnStatusListener
import com.lanrinor.sdk.model.Connectable
import com.lanrinor.sdk.model.RatingAnalyticEvent
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.view.PolarCallback
import java.net.Proxy

/**
 * VPN Module Interface
 *
 */
interface VpnClient {

    /**
     * Check internet availability, the result is passed to [callback]
     */
    fun isInternetAvailable(callback: (Boolean) -> Unit)

    /**
     * Toggles SDK logging at runtime without rebuilding the client.
     */
    fun updateLoggingEnabled(loggingEnabled: Boolean)

    /**
     * Authenticate with the user's [token]
     */
    fun authenticate(token: String, cb: PolarCallback)

    /**
     * Counterpart of authenticate; afterwards isAuthenticated is expected to report false.
     */
    fun clearAuthentication()

    /**
     * Check if user is in a authenticated state
     */
    fun isAuthenticated(): Boolean

    /**
     * Check if vpn permission is granted
     */
    fun isVpnPermissionGranted(): Boolean

    /**
     * Check if the SDK VPN notification is visible
     */
    fun isSDKNotificationVisible(context: Context): Boolean

    /**
     * Get the ID used for the SDK VPN notification
     */
    fun getNotificationId(): Int

    /**
     * Get all Vpn Status Listener
     */
    fun getStatusListeners(): List<VpnStatusListener>

    /**
     * Get the current connection status
     */
    fun getCurrentConnectionStatus(): VpnConnectionStatus

    /**
     * Returns the protocol that will be used for the next connection, as set by updateVpnProtocol.
     */
    fun getGetCurrentVpnProtocol(): VpnProtocol

    /**
     * Check if Obfuscation is enabled
     */
    fun isObfuscationEnabled(): Boolean

    /**
     * Check if Kill switch is enabled
     */
    fun isKillSwitchEnabled(): Boolean

    /**
     * Check if the backup API is in use
     */
    fun isUsingBackupApi(): Boolean

    /**
     * Check if SB over VPN is connected
     */
    fun isSBoverVPNconnected(): Boolean

    /**
     * Add [VpnStatusListener] Status Listener
     */
    fun addVpnStatusListener(l: VpnStatusListener)

    /**
     * Remove Status Listener
     */
    fun removeVpnStatusListener(l: VpnStatusListener)

    /**
     * Enable Analytics events
     */
    fun enableAnalytics(enableAnalytics: Boolean, clientValues: Map<String, Any>?)

    /**
     * Update Analytics valuesMap
     */
    fun updateAnalyticsClientValues(clientValues: Map<String, Any>?)

    /**
     * Port and protocol are passed as strings and are not parsed or checked by this signature.
     */
    fun addIPForVPNBypass(ip: String, port: String, protocol: String)
    /**
     * holdOn switches the hold state on or off; there is no separate release call.
     */
    fun setHold(holdOn: Boolean)

    /**
     * Prepare for current vpn protocol connection
     */
    fun prepareVpn(cb: PolarCallback)

    /**
     * Connects to the closest available location; the outcome is reported through cb.
     */
    fun connectClosest(cb: PolarCallback)

    /**
     * Connect to [Connectable]
     */
    fun connectToConnectable(targetConnectable: Connectable, cb: PolarCallback)

    /**
     * Disconnect the VPN
     */
    fun disconnect()

    /**
     * Retry the last connected [Connectable]
     */
    fun retryLastConnection(cb: PolarCallback)

    /**
     * Change VPN Protocol
     */
    fun updateVpnProtocol(
        vpnProtocol: VpnProtocol,
        connectable: Connectable,
        cb: PolarCallback,
        dnsIps: Array<String>
    )

    /**
     * The user lookup is asynchronous; its result or error arrives through cb.
     */
    fun getUser(cb: PolarCallback)

    /**
     * Get Country List
     */
    fun getCountryList(cb: PolarCallback)

    /**
     * Get Country Regions List
     */
    fun getCountryRegionsList(cb: PolarCallback)

    /**
     * Connect to a country by its ISO country code
     */
    fun connectCountry(countryIso: String, cb: PolarCallback)

    /**
     * Connect to a region by ID
     */
    fun connectRegion(regionId: Int, cb: PolarCallback)

    /**
     * Get Data Usage
     */
    fun getDataUsage(cb: PolarCallback)

    /**
     * Extended variant of getDataUsage; the result is also delivered through cb.
     */
    fun getDataUsageExtended(cb: PolarCallback)

    /**
     * Set connection period
     */
    fun setConnectionPeriod(period: Int)

    /**
     * Enable or disable Obfuscation
     */
    fun toggleObfuscation(enableObfuscation: Boolean)

    /**
     * Enable or disable Kill Switch
     */
    fun toggleKillSwitch(enableKillSwitch: Boolean)

    /**
     * Get the list of apps that are excluded from VPN tunnel.
     */
    fun getWhiteListPackages(): Set<String>

    /**
     * Update the list of apps that are excluded from VPN tunnel.
     */
    fun updateWhiteListPackages(whiteListPackages: Set<String>)

    /**
     * Check if data is unlimited
     */
    @Throws(InterruptedException::class)
    fun isDataUnlimited(): Boolean

    /**
     * Request User plan change
     */
    fun requestPlanChange(cb: PolarCallback)

    /**
     * Send rating events
     */
    fun sendRatingAnalyticEvent(cb: PolarCallback, ratingAnalyticEvent: RatingAnalyticEvent)

    /**
     * Set time for client connection step to analytics processing object
     */
    fun setConnectionAnalyticsClientStepTime(elapsedTimeInMillis: Long): PolarAnalyticsStatus

    /**
     * Set country code for client connection step to analytics processing object
     */
    fun setConnectionAnalyticsCountryConnectingFrom(countryIso: String)

    /**
     * The next three are boolean shortcuts over the connection status; use
     * getCurrentConnectionStatus for the full value.
     */
    fun isVpnDisconnected(): Boolean

    fun isVpnConnecting(): Boolean

    fun isVpnConnected(): Boolean

    /**
     * Exposes the SSocks state as an observable holder rather than a single snapshot.
     */
    fun getSSocksState(): LiveData<SSocksState?>

    /**
     * Proxy for routing traffic through SSocks.
     */
    fun getSsocksProxy(): Proxy
}
