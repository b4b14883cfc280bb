/*
 * Binds the app to a remote VPN service and relays commands and status between the SDK and that
 * service over AIDL. Creating a VpnObserver starts the bind, and the companion's ServiceConnection
 * stores the binder proxy in a static field. Each command method reads that field and throws
 * NullServiceConnectionException when it is null. Status strings from the service's callback are
 * saved to SharedPreferences and emitted on a shared flow, which startVpn returns. The preferences
 * handle, binder proxy and connection object live in the companion, so all instances share them.
 */
package com.lanrinor.sdk.vpnservice

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

import com.lanrinor.pub.aidl.IVpnCallback
import com.lanrinor.pub.aidl.IVpnConnectionManager
import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.pub.aidl.VpnServerItem
import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.vpn.VpnRemoteService

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

class VpnObserver(context: Context) : VpnConnection {

    /**
     * Created with no replay and no buffer, so a status emitted while nothing is collecting is
     * dropped, and a new collector sees only later statuses.
     */
    private val mutableStateFlow: MutableSharedFlow<VpnConnectionStatus> = MutableSharedFlow()
    private val appContext = context.applicationContext

    init {
        // This writes the companion field, so each new instance replaces the handle that every
        // other instance uses.
        sharedPreferences = appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // Binding is tried, then unbound and tried once more. Both failure paths end in failBind,
        // which only logs, so construction never throws and the object stays usable with no
        // binder.
        if (!attemptBind()) {
            // a failed bind is followed by an unbind before binding again
            if (attemptUnbind()) {
                // performing a second attempt at binding;
                // if it fails again, then the service probably legitimately cannot be bound.
                if (!attemptBind()) {
                    failBind()
                }
            } else {
                failBind()
            }
        }
    }

    private fun attemptBind(): Boolean {
        val serviceIntent = Intent(appContext, VpnRemoteService::class.java)
        // bindService returns false when the service cannot be found or bound. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        return appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun attemptUnbind(): Boolean {
        return try {
            appContext.unbindService(serviceConnection)
            true
        } catch (e: IllegalArgumentException) {
            TBLog.e(TAG, "Unbind caught IllegalArgumentException: ${e.message}")
            false
        }
    }

    private fun failBind() {
        // The exception is thrown and caught immediately, so a bind failure only shows up as a
        // debug log line.
        try {
            throw RuntimeException("Could not bind to ${VpnRemoteService::class.java.simpleName}")
        } catch (e: RuntimeException) {
            TBLog.d(TAG, "Could not bind to VPN Remote Service, Exception: $e")
        }
    }

    @Synchronized
    override fun getCurrentConnectionStatus(): VpnConnectionStatus =
        try {
            // valueOf throws on a stored name that is not a VpnConnectionStatus. The catch below
            // then returns DISCONNECTED without rewriting the stored value.
            sharedPreferences.getString(CURRENT_CONNECTION_STATUS, VpnConnectionStatus.DISCONNECTED.toString())
                .let { status ->
                    VpnConnectionStatus.valueOf(status ?: VpnConnectionStatus.DISCONNECTED.toString())
                }
                // if service connection is not active, default to disconnected
                .takeIf {
                    // Suppose a non-DISCONNECTED status is stored while the binder is null. takeIf
                    // gives null, so DISCONNECTED is returned, persisted and emitted.
                    sVpnConnectionManager != null || it == VpnConnectionStatus.DISCONNECTED
                } ?: VpnConnectionStatus.DISCONNECTED.also { status ->
                    persistConnectionStatus(status.toString())
                }
        } catch (e: Exception) {
            TBLog.e(TAG, "Exception encountered during getCurrentConnectionStatus: ${e.javaClass} : ${e.message}")
            VpnConnectionStatus.DISCONNECTED
        }

    @Synchronized
    @SuppressLint("ApplySharedPref")
    override fun persistConnectionStatus(status: String) {
        // UNDISPATCHED starts emit on the calling thread before the preferences write. With no
        // collectors, emit returns at once.
        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
            mutableStateFlow.emit(VpnConnectionStatus.valueOf(status))
        }
        // commit writes synchronously, so a getCurrentConnectionStatus call made after this
        // returns sees the new value.
        appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)?.edit()
            ?.putString(CURRENT_CONNECTION_STATUS, status)?.commit()
    }

    override fun setHold(
        holdOn: Boolean
    ): Flow<VpnConnectionStatus> = flow {
        try {
            TBLog.d(TAG, "Setting VPN hold to $holdOn")
            (sVpnConnectionManager ?: throw NullServiceConnectionException()).setHold(holdOn)
            emit(VpnConnectionStatus.HOLD)
        } catch (e: RemoteException) {
            TBLog.e(TAG, "Remote Service exception during setHold")
            throw e
        }
    }

    override suspend fun startVpn(
        vpnServerItem: List<VpnServerItem>,
        vpnToken: String,
        connectionSpec: VpnConnectionSpec,
        wgServerItem: List<ServerItem>
    ): Flow<VpnConnectionStatus> {
        Bundle().let { bundle ->
            bundle.putStringArrayList(
                "WHITELIST",
                connectionSpec.whiteListPackages?.let { whiteListedPackages ->
                    ArrayList(whiteListedPackages)
                }
            )
            bundle.putString("CHANNEL_NAME", connectionSpec.channelName)
            bundle.putString("CONFIG_ACTIVITY", connectionSpec.configActivity)
            bundle.putStringArrayList(
                "NOTIF_ACTION_LIST",
                ArrayList(connectionSpec.notificationActions)
            )
            bundle.putStringArrayList(
                "NOTIF_STATUS_LIST",
                ArrayList(connectionSpec.notificationStatuses)
            )
            bundle.putInt("NOTIF_ICON", connectionSpec.notificationBarIcon)
            bundle.putInt("CUSTOM_NOTIFICATION_ID", connectionSpec.notificationId)
            bundle.putBoolean("LOGGING_ENABLED", connectionSpec.loggingEnabled)
            bundle.putBoolean(
                "ALWAYS_SHOW_DEFAULT_NOTIFICATION",
                connectionSpec.alwaysShowDefaultNotification()
            )
            bundle.putInt(
                "MAX_CONNECTION_ATTEMPTS",
                connectionSpec.maxConnectionAttempts
            )
            bundle.putLong(
                "NETWORK_INACTIVITY_TIMEOUT",
                connectionSpec.networkInactivityTimeout
            )
            bundle.putBoolean("ENABLE_KILL_SWITCH", connectionSpec.enableKillSwitch)
            bundle.putBoolean("ENABLE_OBFUSCATION", connectionSpec.enableObfuscation)
            bundle.putStringArray("CUSTOM_DNS_VALUE", connectionSpec.dnsIps)
            bundle.putString("CA_CERT", connectionSpec.cert)
            bundle.putBoolean("APPLY_CERT", connectionSpec.applyCert)
            bundle.putInt(
                "CONNECTION_PERIOD_MS",
                TimeUnit.MINUTES.toMillis(connectionSpec.connectionPeriod.toLong()).toInt()
            )

            // End of SDK
            PolarAnalyticsController.endOfSdkStep()

            // If service connection is not active, wait for 5 seconds for the service to connect.
            if (sVpnConnectionManager == null) {
                // This is a single fixed wait, not a poll. Once it starts, the full five seconds
                // pass even if the binder arrives sooner.
                delay(5000)
            }

            // If service is still not connected after 5 seconds, throw.
            (sVpnConnectionManager ?: throw NullServiceConnectionException())
                .startVpn(vpnServerItem, vpnToken, bundle, object : IVpnCallback.Stub() {
                    override fun onStatusUpdate(status: String) {
                        // The callback runs on a binder thread. It persists a status only when it
                        // differs from the current one, and @Synchronized on both methods keeps
                        // them from interleaving with other calls on this instance.
                        if (getCurrentConnectionStatus().toString() != status) {
                            persistConnectionStatus(status)
                        }
                    }

                    override fun onError(cause: String) {
                        TBLog.i(TAG, "~~! OpenVPN status error: $cause")
                        // Any error reported by the service forces DISCONNECTED, whatever status
                        // came before.
                        persistConnectionStatus(VpnConnectionStatus.DISCONNECTED.toString())
                    }
                })
        }
        // Every call returns a view of the same flow, and it is returned only after the remote
        // startVpn returns. Statuses emitted before the caller starts collecting are lost.
        return mutableStateFlow.asSharedFlow()
    }

    override fun stopVpn(): Flow<VpnConnectionStatus> = flow {
        try {
            // DISCONNECTED is persisted before the remote call, so the local status reads
            // DISCONNECTED even when the binder is null or the call throws.
            persistConnectionStatus(VpnConnectionStatus.DISCONNECTED.toString())
            (sVpnConnectionManager ?: throw NullServiceConnectionException()).stopVpn()
            emit(VpnConnectionStatus.DISCONNECTED)
        } catch (e: RemoteException) {
            TBLog.e(TAG, "Remote Service exception during stopVpn")
            throw e
        }
    }

    /**
     * Unlike setHold and stopVpn, this runs at once rather than on collection, and it throws
     * immediately when no service is bound.
     */
    override fun updateLoggingEnabled(loggingEnabled: Boolean) {
        try {
            (sVpnConnectionManager ?: throw NullServiceConnectionException()).updateLoggingEnabled(
                loggingEnabled
            )
        } catch (e: RemoteException) {
            TBLog.e(TAG, "Remote Service exception during updateLoggingEnabled")
            throw e
        }
    }

    override val vpnProtocol: VpnProtocol = VpnProtocol.OPENVPN

    companion object {
        /**
         * This is set and cleared only by the connection callbacks below. Every command method
         * checks it for null first.
         */
        var sVpnConnectionManager: IVpnConnectionManager? = null
        private const val TAG = "VpnObserver"
        private const val CURRENT_CONNECTION_STATUS = "CURRENT_CONNECTION_STATUS"

        @SuppressLint("StaticFieldLeak")
        private lateinit var sharedPreferences: SharedPreferences

        /**
         * One connection object serves every instance, so a bind or unbind from any instance uses
         * this same registration.
         */
        private val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName,
                service: IBinder
            ) {
                sVpnConnectionManager = IVpnConnectionManager.Stub.asInterface(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Clearing the proxy makes getCurrentConnectionStatus report DISCONNECTED and
                // makes commands throw until the service reconnects.
                sVpnConnectionManager = null
            }
        }
    }
}
