/*
 * Connects callers to a WireGuard VPN through a WireguardService bound in this process. startVpn
 * saves the token, servers and spec, then either calls the bound service or starts and binds it.
 * Once binding completes, the ServiceConnection starts the VPN from those saved values and
 * installs handleStatus as the service's status callback. Statuses move from that callback into
 * one shared flow, which startVpn and setHold both return.
 */
package com.lanrinor.sdk.vpnservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.IBinder

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.pub.aidl.VpnServerItem
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class WGVpnObserver(
    context: Context
) : VpnConnection {

    /**
     * SupervisorJob keeps one failed emit coroutine from cancelling the scope and the emits that
     * follow it.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val statusDispatcher = Dispatchers.Default.limitedParallelism(1)

    private val appContext = context.applicationContext

    /**
     * With no replay and no buffer, an emit made while nothing collects is dropped. Otherwise the
     * emit suspends until every collector takes the value, so a collector that subscribes late
     * misses earlier statuses.
     */
    private val mutableStateFlow: MutableSharedFlow<VpnConnectionStatus> = MutableSharedFlow()
    /**
     * This is set in onServiceConnected, and startVpn and stopVpn use it to choose between direct
     * calls and intents.
     */
    private var mService: WireguardService? = null

    /**
     * These three fields hold the values of the latest startVpn call so onServiceConnected can
     * start the VPN with them.
     */
    private var vpnToken: String = ""
    private var serverItems: List<ServerItem> = emptyList()
    private var connectionSpec: VpnConnectionSpec = VpnConnectionSpec()

    private val sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences("VpnCheck", Context.MODE_PRIVATE)

    override val vpnProtocol: VpnProtocol
        get() = VpnProtocol.WIREGUARD

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = (service as WireguardService.LocalBinder).service
            // Binding can finish after startVpn has returned, so the VPN is started here from the
            // saved fields.
            mService?.startVpn(vpnToken, serverItems, connectionSpec)
            mService?.sendStatus = handleStatus
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            mService?.sendStatus = null
        }
    }

    /**
     * Each status is emitted in its own coroutine so the service's caller never waits on a
     * suspending emit. These coroutines run one at a time on a single-lane view of Default, so the
     * emits keep their order.
     */
    private val handleStatus: (status: VpnConnectionStatus) -> Unit = {
        coroutineScope.launch(statusDispatcher) {
            mutableStateFlow.emit(it)
        }
    }

    /**
     * Returns a read-only view of the same stream that startVpn returns.
     */
    override fun setHold(holdOn: Boolean): Flow<VpnConnectionStatus> = mutableStateFlow.asSharedFlow()

    @Synchronized
    override fun getCurrentConnectionStatus(): VpnConnectionStatus = try {
        // A stored name that matches no enum constant makes valueOf throw, and the catch turns
        // that into DISCONNECTED. With nothing stored, the default is also DISCONNECTED.
        var status =
            VpnConnectionStatus.valueOf(
                sharedPreferences.getString(
                    "CURRENT_VPN_CONNECTION_STATUS",
                    VpnConnectionStatus.DISCONNECTED.toString()
                )
                    ?: VpnConnectionStatus.DISCONNECTED.toString()
            )
        // While bound, the service's live state overrides the stored value.
        mService?.let { service ->
            status = service.getState()
        }
        status
    } catch (e: Exception) {
        TBLog.e(TAG, "Exception encountered during getCurrentConnectionStatus: ${e::class.java} : ${e.message}")
        VpnConnectionStatus.DISCONNECTED
    }

    override suspend fun startVpn(
        vpnServerItem: List<VpnServerItem>,
        vpnToken: String,
        connectionSpec: VpnConnectionSpec,
        wgServerItem: List<ServerItem>
    ): SharedFlow<VpnConnectionStatus> {
        val connectionIntent = Intent(appContext, WireguardService::class.java)
            .setAction(WG_ACTION_CONNECT)

        // These are saved first because onServiceConnected reads them when the bind started below
        // completes.
        this.connectionSpec = connectionSpec
        this.vpnToken = vpnToken
        this.serverItems = wgServerItem

        mService?.let {
            mService?.startVpn(vpnToken, wgServerItem, connectionSpec)
        } ?: run {
            // Starting as well as binding keeps the service running after an unbind, and
            // BIND_AUTO_CREATE creates it if needed.
            appContext.startService(connectionIntent)
            appContext.bindService(connectionIntent, connection, Context.BIND_AUTO_CREATE)
        }

        return mutableStateFlow.asSharedFlow()
    }

    /**
     * This is a cold flow: nothing is sent until it is collected, and each collection repeats the
     * stop request.
     */
    override fun stopVpn(): Flow<VpnConnectionStatus> = flow {
        mService?.let {
            mService?.stopVpn()
        } ?: run {
            // Not bound: ask the service to disconnect through an intent
            val disconnectIntent = Intent(appContext, WireguardService::class.java)
                .setAction(WG_ACTION_DISCONNECT)

            appContext.startService(disconnectIntent)
        }
        // Emitted right after the request is sent, without waiting for the service to report its
        // state.
        emit(VpnConnectionStatus.DISCONNECTED)
    }

    override fun persistConnectionStatus(status: String) {
        // No-op
    }

    override fun updateLoggingEnabled(loggingEnabled: Boolean) {
        // No-op
    }

    companion object {
        private const val TAG = "WGVpnObserver"
    }
}
