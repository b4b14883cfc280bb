/*
 * Runs a WireGuard tunnel as an Android service that in-process clients bind to, driving it
 * through startVpn and stopVpn and receiving status through sendStatus. startVpn selects a backend
 * once per instance: kernel wg-quick through a root shell, otherwise the userspace GoBackend. It
 * then builds a config for the first server, brings the tunnel up on a background coroutine and
 * starts a log reader. Each error that reader reports runs nextServer, which moves to the next
 * server and restarts the tunnel, and stops the VPN once the list is used up. The backend is
 * shared through a CompletableDeferred, so tunnel operations wait until selection has finished,
 * and every status is saved to the "VpnCheck" preferences before it is delivered.
 */
package com.lanrinor.sdk.vpnservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.client.WGTunnel
import com.lanrinor.sdk.model.ConfigProxy
import com.lanrinor.sdk.model.PeerProxy
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.vpnservice.log.LogcatReader
import com.lanrinor.sdk.vpnservice.log.WGHandshakeErrLogReader
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.BackendException
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.backend.VpnConnectionCallback
import com.wireguard.android.backend.WgQuickBackend
import com.wireguard.android.util.RootShell
import com.wireguard.android.util.ToolsInstaller
import com.wireguard.config.Config

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WireguardService : Service(), VpnConnectionCallback {

    private lateinit var vpnToken: String
    /**
     * Callback set by a bound client. Every status passed to sendStatusInternal reaches it after
     * being saved; while it is null, statuses are only saved.
     */
    var sendStatus: ((VpnConnectionStatus) -> Unit)? = null
    /**
     * Assigned by getWGBackend's coroutine once selection finishes. It stays null before that, so
     * getState reports DISCONNECTED until then.
     */
    private var backend: Backend? = null
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Completed with the chosen backend. getBackend awaits it, so starting or stopping a tunnel
     * suspends until backend selection is done.
     */
    private val futureBackend = CompletableDeferred<Backend>()
    private lateinit var tunnel: WGTunnel
    private lateinit var wgServers: List<ServerItem>
    private lateinit var rootShell: RootShell
    private lateinit var toolsInstaller: ToolsInstaller
    private lateinit var peerProxy: PeerProxy
    private lateinit var connectionSpec: VpnConnectionSpec

    private val binder = LocalBinder()
    /**
     * Holds the client key pair under CLIENT_PRIVATE_KEY and CLIENT_PUBLIC_KEY, so the same keys
     * are reused across connections.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences(TAG, Context.MODE_PRIVATE)
    }
    private var excludedApplications = emptyList<String>()

    /**
     * Index into wgServers of the server in use. startVpn resets it to 0 and nextServer advances
     * it.
     */
    private var serverIndex: Int = 0
    /**
     * Each error the reader reports launches nextServer, so a handshake failure moves the
     * connection on to the next server.
     */
    private val logReader = WGHandshakeErrLogReader(
        scope = coroutineScope,
        onError = { errorType -> coroutineScope.launch { nextServer(errorType) } }
    )

    /**
     * Uses wg-quick only when the kernel has WireGuard support and the root shell starts. Any
     * exception on that path yields null, and the elvis operator then falls back to GoBackend.
     * This service is registered as the connection callback only on the GoBackend path.
     */
    private fun determineBackend(): Backend =
        (if (WgQuickBackend.hasKernelSupport()) {
            try {
                rootShell.start()
                WgQuickBackend(
                    applicationContext, rootShell,
                    toolsInstaller
                )
            } catch (ignore: Exception) {
                null
            }
        } else {
            null
        }) ?: GoBackend(applicationContext).also { goBackend ->
            goBackend.setVpnConnectionCallback(this)
        }

    private fun internalStop() {
        stopSelf()
    }

    /**
     * Publishes a status for a failure: VPN_NOT_AUTHORIZED asks for VPN permission, the other
     * listed BackendException reasons give ERROR, and any other exception type gives DISCONNECTED.
     */
    private fun mapException(exception: Exception) {
        val vpnConnectionStatus =
            when (exception) {
                is BackendException -> {
                    when (exception.reason) {
                        BackendException.Reason.VPN_NOT_AUTHORIZED -> VpnConnectionStatus.NEEDS_VPN_PERMISSION
                        BackendException.Reason.GO_ACTIVATION_ERROR_CODE,
                        BackendException.Reason.TUN_CREATION_ERROR,
                        BackendException.Reason.UNABLE_TO_START_VPN,
                        BackendException.Reason.TUNNEL_MISSING_CONFIG,
                        BackendException.Reason.WG_QUICK_CONFIG_ERROR_CODE,
                        BackendException.Reason.UNKNOWN_KERNEL_MODULE_NAME,
                        BackendException.Reason.DNS_RESOLUTION_FAILURE -> VpnConnectionStatus.ERROR
                    }
                }
                else -> VpnConnectionStatus.DISCONNECTED
            }
        sendStatusInternal(vpnConnectionStatus)
    }

    /**
     * Besides building the config for one server, this replaces excludedApplications with the
     * spec's whitelist packages, or with an empty list when those are null; that list becomes the
     * interface's excluded applications.
     */
    private fun createWireGuardConfig(server: ServerItem, connectionSpec: VpnConnectionSpec): ConfigProxy {
        val config = ConfigProxy()
        val packages = connectionSpec.whiteListPackages

        excludedApplications = packages?.toList() ?: emptyList()
        val clientPrivateKey = sharedPreferences.getString(CLIENT_PRIVATE_KEY, "")
        val clientPublicKey = sharedPreferences.getString(CLIENT_PUBLIC_KEY, "")

        // A key pair is generated only when both stored values are missing or empty. The new pair
        // is committed, so later server switches and later connections reuse it.
        if (clientPrivateKey.isNullOrEmpty() && clientPublicKey.isNullOrEmpty()) {
            config.`interface`.generateKeyPair()
            applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)?.edit()
                ?.putString(CLIENT_PRIVATE_KEY, config.`interface`.getPrivateKey())?.commit()
            applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)?.edit()
                ?.putString(CLIENT_PUBLIC_KEY, config.`interface`.getPublicKey())?.commit()
        } else {
            config.`interface`.setPrivateKey(clientPrivateKey!!)
            config.`interface`.setPublicKey(clientPublicKey!!)
        }

        config.`interface`.excludedApplications = excludedApplications.toList()

        // Every connection uses this same client address, whichever server is chosen.
        config.`interface`.setAddresses("192.168.6.2/24")

        // only non-empty DNS entries are passed on, and only if there is at least one
        if (connectionSpec.dnsIps.any { it.isNotEmpty() }) {
            config.`interface`.dnsServerValues = connectionSpec.dnsIps.filter { it.isNotEmpty() }
                .toTypedArray()
        }


        peerProxy = PeerProxy()

        peerProxy.setPersistentKeepalive("60")
        peerProxy.setAllowedIps("0.0.0.0/0")
        val port = "51820"
        // The endpoint is the server host joined to the fixed port; for example, host h gives
        // "h:51820".
        peerProxy.setEndpoint(server.host + ":" + port)
        peerProxy.setPublicKey(server.wireguardPublicKey)

        config.peers.add(peerProxy)

        return config
    }


    /**
     * method called from wireguard log reader when we detect a handshake error.
     * triggers a swap to the next server in our provided list
     */
    private suspend fun nextServer(errorType: LogcatReader.ErrorType?) {

        //increment the index
        serverIndex += 1
        // Example with three servers: the first error moves the index from 0 to 1 and the second
        // to 2. The third makes it 3, which is not below the size, so the VPN stops with that
        // error type.
        if (serverIndex < wgServers.size) {
            val server: ServerItem = wgServers[serverIndex]
            val config: ConfigProxy = createWireGuardConfig(server, connectionSpec)
            startTunnel(config)
        } else {

            //went through the whole list...
            stopVpn(errorType)
        }
    }


    /**
     * The vpn token is attached before anything else. Any exception, whether from resolve or from
     * setState, is reported through mapException and not rethrown.
     */
    private suspend fun startTunnel(configProxy: ConfigProxy) {
        configProxy.`interface`.setVpnToken(vpnToken)

        try {
            //tear down old tunnel if we're already started.
            if (getState() == VpnConnectionStatus.CONNECTED) {
                // The old tunnel is brought down before the tunnel field is reassigned, because
                // the backend is told which tunnel to change by passing the old object.
                getBackend().setState(tunnel, Tunnel.State.DOWN, null)
                sendStatusInternal(VpnConnectionStatus.DISCONNECTED)
            }

            val c: Config = configProxy.resolve()
            // Created DOWN and then switched UP by the backend. Every server switch uses the same
            // tunnel name.
            tunnel = WGTunnel("lanrinorTunnel", c, Tunnel.State.DOWN)
            val backend = getBackend()
            backend.setState(tunnel, Tunnel.State.UP, c)

            // Records WireGuard as the active protocol only after setState returns without error;
            // stopVpn removes this entry.
            getSharedPreferences("VpnCheck", Context.MODE_PRIVATE)
                .edit()
                .putString(VPN_PROTOCOL, VpnProtocol.WIREGUARD.toString())
                .commit()

        } catch (ex: Exception) {
            mapException(ex)
        }
    }

    /**
     * Runs on the coroutine scope and returns at once. HANDSHAKE_RETRY_LIMIT_REACHED ends with
     * DISCONNECT_HANDSHAKE_ERROR; any other value, null included, ends with DISCONNECTED.
     */
    fun stopVpn(errorType: LogcatReader.ErrorType? = null) {
        coroutineScope.launch {
            if (!::rootShell.isInitialized) {
                // Backend selection was never started, so there is no tunnel to bring down.
                internalStop()
                sendStatusInternal(VpnConnectionStatus.DISCONNECTED)
                return@launch
            }
            try {
                val backend = getBackend()
                backend.setState(tunnel, Tunnel.State.DOWN, null)
                // The service stops itself before the status is sent, the protocol entry is
                // removed after that, and the log reader is stopped last.
                internalStop()
                val message =
                    when (errorType) {
                        LogcatReader.ErrorType.HANDSHAKE_RETRY_LIMIT_REACHED -> VpnConnectionStatus.DISCONNECT_HANDSHAKE_ERROR
                        else -> VpnConnectionStatus.DISCONNECTED
                    }
                sendStatusInternal(message)
                getSharedPreferences("VpnCheck", Context.MODE_PRIVATE)
                    .edit()
                    .remove(VPN_PROTOCOL)
                    .commit()
                logReader.stop()
            } catch (ex: Exception) {
                mapException(ex)
            }
        }
    }


    suspend fun getBackend(): Backend {
        return futureBackend.await()
    }

    /**
     * Only reads state. It reports CONNECTED only when both the tunnel and the backend are set and
     * the backend says UP.
     */
    @Throws(Exception::class)
    fun getState(): VpnConnectionStatus {
        if (!::tunnel.isInitialized) return VpnConnectionStatus.DISCONNECTED
        val isConnected = backend?.getState(tunnel) == Tunnel.State.UP
        return if (isConnected) VpnConnectionStatus.CONNECTED else VpnConnectionStatus.DISCONNECTED
    }

    /**
     * Not suspending: the shell and installer are created synchronously, while the backend is
     * picked on a coroutine. A Throwable during selection is only logged, and futureBackend is not
     * completed.
     */
    fun getWGBackend() {
        // The backend is selected once per service instance and reused by later starts.
        if (::rootShell.isInitialized) return
        rootShell = RootShell(applicationContext)
        toolsInstaller = ToolsInstaller(applicationContext, rootShell)

        coroutineScope.launch {
            try {
                backend = determineBackend()
                futureBackend.complete(backend!!)
            } catch (e: Throwable) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * The disconnect action stops the VPN and returns START_NOT_STICKY, any other action returns
     * START_STICKY, and a null intent uses the superclass result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            return when (intent.action) {
                "wireguard_action_disconnect" -> {
                    stopVpn()
                    START_NOT_STICKY
                }

                else -> START_STICKY
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Invoked through the callback that determineBackend registers on GoBackend.
     */
    override fun onVpnConnected() {
        sendStatusInternal(VpnConnectionStatus.CONNECTED)
    }

    /**
     * Gives in-process clients this instance, so they can call startVpn and stopVpn and set
     * sendStatus.
     */
    inner class LocalBinder : Binder() {

        val service: WireguardService
            get() = this@WireguardService
    }

    /**
     * The status is committed under CURRENT_VPN_CONNECTION_STATUS before the callback runs, so the
     * stored value always matches the last status sent.
     */
    fun sendStatusInternal(vpnConnectionStatus: VpnConnectionStatus) {
        val prefs = getSharedPreferences("VpnCheck", Context.MODE_PRIVATE)
        prefs.edit().putString(CURRENT_VPN_CONNECTION_STATUS, vpnConnectionStatus.toString()).commit()
        sendStatus?.invoke(vpnConnectionStatus)
    }

    /**
     * An empty server list reports ERROR without touching the backend or any field. Otherwise
     * every field is set before the coroutine starts, and nextServer relies on wgServers and
     * connectionSpec being set.
     */
    fun startVpn(vpnToken: String, wgServerItem: List<ServerItem>, connectionSpec: VpnConnectionSpec) {

        if (wgServerItem.isEmpty()) {
            coroutineScope.launch {
                sendStatusInternal(VpnConnectionStatus.ERROR)
            }
            return
        }

        getWGBackend()

        this.vpnToken = vpnToken
        this.wgServers = wgServerItem

        this.connectionSpec = connectionSpec

        //reset server index
        serverIndex = 0

        //stream of coroutine actions
        coroutineScope.launch {
            // Reads serverIndex, which is 0 here unless nextServer has already advanced it.
            val server: ServerItem = wgServerItem[serverIndex] //grab 0
            //create the config
            val config = createWireGuardConfig(server, connectionSpec)
            //start up the tunnel
            startTunnel(config)
            //start listening to logcat
            logReader.start()
        }
    }


    companion object {
        private const val TAG = "WireguardService"
        const val CURRENT_VPN_CONNECTION_STATUS = "CURRENT_VPN_CONNECTION_STATUS"

        private const val CLIENT_PRIVATE_KEY = "CLIENT_PRIVATE_KEY"
        private const val CLIENT_PUBLIC_KEY = "CLIENT_PUBLIC_KEY"

        /**
         * Key in the "VpnCheck" preferences that startTunnel writes and stopVpn removes.
         */
        const val VPN_PROTOCOL = "VPN_PROTOCOL"
    }
}
