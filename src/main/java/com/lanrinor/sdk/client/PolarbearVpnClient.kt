/*
 * Implements VpnClient by running API calls on an IO coroutine scope and the tunnel through the
 * current VpnConnection. Each API call takes the current ApiService from the priority queue,
 * builds a flow that retries network failures up to numRetries times, and delivers results or
 * errors to the PolarCallback on the main thread. Connecting asks the backend for servers of the
 * closest group, a country or a region, then starts the tunnel on currentServers or
 * currentServersWG and follows its statuses until one settles the attempt. connectionSpec is
 * shared mutable state that setters change and later tunnel starts read.
 */
package com.lanrinor.sdk.client

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.pub.aidl.VpnServerItem
import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.analytics.PolarAnalyticsRepository
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus
import com.lanrinor.sdk.api.ApiConstants
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.api.ssocks.SSocksState
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.client.sendRatingAnalyticEvent as sendRatingEvent
import com.lanrinor.sdk.error.AccountStatusError
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.listener.StatusListeners
import com.lanrinor.sdk.listener.VpnStatusListener
import com.lanrinor.sdk.model.Connectable
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.model.RatingAnalyticEvent
import com.lanrinor.sdk.model.ServerItem
import com.lanrinor.sdk.model.UserInfo
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.model.VpnProtocol
import com.lanrinor.sdk.persistence.PersistenceUtility
import com.lanrinor.sdk.view.PermissionResultReceiver
import com.lanrinor.sdk.view.PolarCallback
import com.lanrinor.sdk.view.VpnPermissionActivity
import com.lanrinor.sdk.vpnservice.VpnConnection
import java.io.IOException
import java.net.Proxy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.ResponseBody

/**
 * The SDK's VpnClient: API calls through the priority queue of ApiServices, the tunnel through
 * [manager]. Results reach the PolarCallback on the main thread.
 */
class PolarbearVpnClient internal constructor(
    val context: Context,
    var manager: VpnConnection,
    val credential: Credential,
    val connectionSpec: VpnConnectionSpec,
    val connectionPool: ConnectionPool,
    var partnerName: String,
    private val useClientAuthentication: Boolean,
    val apiServicePriorityQueue: ApiServicePriorityQueue,
    private val sSocks: SSocks
) : VpnClient {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run;
     * work starts on IO and switches to Main only to reach callbacks and listeners.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val listeners = StatusListeners()
    val persistenceUtility = PersistenceUtility(context)
    /**
     * Passed to retry as a Long; with 2, a request runs at most three times: the first try plus
     * two retries.
     */
    val numRetries = 2

    /**
     * The JvmName stops the property getter from clashing on the JVM with the isAuthenticated()
     * override below, which would otherwise have the same signature.
     */
    @get:JvmName("authenticated")
    var isAuthenticated = false

    /** The VPN token of the user, stored by the user info calls. */
    val vpnToken: String?
        get() = credential.get()

    var currentConnectableId: Int? = null
    var currentConnectableIp: String? = null
    /**
     * Servers used by startVpn and retryLastConnection; when both this and currentServersWG are
     * empty, retryLastConnection has nothing to start.
     */
    var currentServers: List<VpnServerItem> = emptyList()
    var currentServersWG: List<ServerItem> = emptyList()
    /**
     * True when the current attempt came from connectClosest, false for a country or region.
     */
    var connectFastest = false

    /** Told the result of the permission screen opened for NEEDS_VPN_PERMISSION; on OK the connection is retried. */
    val permissionReceiver: PermissionResultReceiver = object : PermissionResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // A result arriving while the receiver has no callback is dropped.
            val cb = callback ?: return
            if (resultCode == Activity.RESULT_OK) retryLastConnection(cb) else cb.onPermissionDenied()
        }
    }

    /**
     * Gates the per-status analytics in statusUpdated; enableAnalytics sets it together with the
     * controller's own flag.
     */
    private var analyticsEnabled = true

    /** Network failures are retried; answers of the API are not. */
    fun shouldRetryRequest(e: Throwable): Boolean = e is IOException && e !is ApiError

    /**
     * ApiError and AccountStatusError are answers from the backend and go to the reach-error
     * action; anything else, such as an IOException, goes to the network-error action. Both run on
     * Main.
     */
    fun dispatchError(t: Throwable, cb: PolarCallback) {
        scope.launch(Dispatchers.Main) {
            if (t is ApiError || t is AccountStatusError) DispatchReachErrorAction(cb, t)() else DispatchNetworkErrorAction(cb, t)()
        }
    }

    /**
     * Evicting the pool drops kept-alive sockets, so the next request opens new connections
     * instead of reusing pooled ones.
     */
    fun connectionError(t: Throwable, cb: PolarCallback) {
        TBLog.e(TAG, "Connection failed: ${t.message}")
        PolarAnalyticsController.errorOccurred(t)
        connectionPool.evictAll()
        dispatchError(t, cb)
    }

    suspend fun statusUpdated(cb: PolarCallback, status: VpnConnectionStatus) {
        withContext(Dispatchers.Main) { applyStatusUpdate(cb, status) }
        if (analyticsEnabled) {
            PolarAnalyticsController.processVpnStatusUpdate(
                PolarAnalyticsRepository(cb, persistenceUtility, apiServicePriorityQueue), status, connectionSpec.enableObfuscation
            )
        }
    }

    /** Starts the tunnel on the current servers and follows its statuses until the attempt settles. */
    suspend fun startVpn(apiService: ApiService, cb: PolarCallback) {
        // untilSettled ends collection at the first settled status, such as CONNECTED or
        // NEEDS_VPN_PERMISSION, so startVpn returns once the attempt has an outcome.
        manager.startVpn(currentServers, vpnToken ?: "", connectionSpec, currentServersWG)
            .untilSettled()
            .collect(StartVpnCollector<Unit>(this, apiService, cb))
    }

    /**
     * The ApiService is captured before launch so the retries, error handler and collector all act
     * on the same endpoint even if the queue moves on.
     */
    fun getOpenvpnCert(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(OpenvpnCertExceptionHandler(this, apiService)) {
            flow<retrofit2.Response<ResponseBody>> { OpenvpnCertFetcher(apiService)(this) }
                .retry(numRetries.toLong()) { OpenvpnCertRetryPredicate(this@PolarbearVpnClient)(it) }
                .catch { OpenvpnCertErrorHandler(this@PolarbearVpnClient, apiService)(this, it) }
                .collect(OpenvpnCertCollector(this@PolarbearVpnClient, apiService, cb))
        }
    }

    /**
     * Cold flow: nothing is requested until it is collected, and each retry runs the request
     * again.
     */
    fun dataUsageRequest(apiService: ApiService): Flow<DataUsageResponse> =
        flow { DataUsageFlowSource(apiService)(this) }

    /**
     * Swaps the connection object only when the protocol changes; WIREGUARD picks the WireGuard
     * connection, any other protocol the OpenVPN one. The current manager is replaced without
     * being stopped here.
     */
    fun updateManager(vpnProtocol: VpnProtocol) {
        if (manager.vpnProtocol != vpnProtocol) {
            manager = if (vpnProtocol == VpnProtocol.WIREGUARD) Provider.wgvpnConnection(context) else Provider.vpnConnection(context)
        }
    }

    /**
     * Shared path of connectClosest, connectCountry and connectRegion; handler decides how a
     * failure other than ApiError is reported for each.
     */
    private fun connect(cb: PolarCallback, path: String, query: Map<String, String>, fastest: Boolean, handler: CoroutineExceptionHandler) {
        connectFastest = fastest
        PolarAnalyticsController.startConnection()
        PolarAnalyticsController.determineNetworkType(context)
        val apiService = apiServicePriorityQueue.currentApiService
        val url = apiService.url + if (connectionSpec.enableObfuscation) path else path.substringBefore('?')
        scope.launch(handler) {
            try {
                // The pre-connecting notice goes out on Main before the server request, so it
                // comes before any tunnel status.
                withContext(Dispatchers.Main) { notifyPreConnecting() }
                // The current manager's protocol picks the call: WireGuard uses getWgServers with
                // protocol=wireguard added to the query, OpenVPN uses getServers with the query as
                // given.
                if (manager.vpnProtocol == VpnProtocol.WIREGUARD) {
                    connectWgResponseFlow(apiService.polarbearApi.getWgServers(url, query + ("protocol" to "wireguard")))
                        .flatMapConcat { connectWgServers(apiService, this@PolarbearVpnClient, it) }
                        .collect(ConnectWgServersCollector(this@PolarbearVpnClient, cb, apiService))
                } else {
                    // flatMapConcat handles each server answer in turn, and startVpn runs once for
                    // each item the inner flow emits.
                    regionResponseFlow(apiService.polarbearApi.getServers(url, query))
                        .flatMapConcat { connectOpenVpnServers(apiService, this@PolarbearVpnClient, it) }
                        .collect { startVpn(apiService, cb) }
                }
            } catch (e: ApiError) {
                // The API refused: reported as is (or as the account status it gave) rather than
                // falling back to the last servers
                ConnectRegionExceptionHandler(this@PolarbearVpnClient, apiService, cb).handleException(coroutineContext, e.cause as? AccountStatusError ?: e)
            }
        }
    }

    /**
     * The repository is built with a null PolarCallback because only its internet check is used;
     * the Boolean is delivered on Main.
     */
    override fun isInternetAvailable(callback: (Boolean) -> Unit) {
        scope.launch {
            val available = PolarAnalyticsRepository(null, persistenceUtility, apiServicePriorityQueue).internetCheck()
            withContext(Dispatchers.Main) {
                if (available) InternetAvailabilityNotifier(callback, true)() else InternetUnavailableNotifier(callback)()
            }
        }
    }

    /**
     * The spec is updated first, so the flag holds for later starts even when the running manager
     * throws; that failure is only logged.
     */
    override fun updateLoggingEnabled(loggingEnabled: Boolean) {
        connectionSpec.loggingEnabled = loggingEnabled
        try {
            manager.updateLoggingEnabled(loggingEnabled)
        } catch (e: Exception) {
            TBLog.e(TAG, "updateLoggingEnabled: ${e.message}")
        }
    }

    /**
     * Exceptions escaping runAuthentication reach AuthenticateExceptionHandler through the
     * coroutine context.
     */
    override fun authenticate(token: String, cb: PolarCallback) {
        scope.launch(AuthenticateExceptionHandler(this, cb)) { runAuthentication(token, cb) }
    }

    /**
     * Clears the flag and the stored token together.
     */
    override fun clearAuthentication() {
        isAuthenticated = false
        credential.clear()
    }

    override fun isAuthenticated(): Boolean = isAuthenticated

    /**
     * VpnService.prepare returns null once the user has granted this app VPN permission, and the
     * consent intent otherwise.
     */
    override fun isVpnPermissionGranted(): Boolean = VpnService.prepare(context) == null

    /**
     * True when any active notification posted by this app has the spec's notification id.
     */
    override fun isSDKNotificationVisible(context: Context): Boolean =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .activeNotifications.any { it.id == connectionSpec.notificationId }

    override fun getNotificationId(): Int = connectionSpec.notificationId

    override fun getStatusListeners(): List<VpnStatusListener> = listeners.all

    override fun getCurrentConnectionStatus(): VpnConnectionStatus = manager.getCurrentConnectionStatus()

    override fun getGetCurrentVpnProtocol(): VpnProtocol = manager.vpnProtocol

    override fun isObfuscationEnabled(): Boolean = connectionSpec.enableObfuscation

    override fun isKillSwitchEnabled(): Boolean = connectionSpec.enableKillSwitch

    /**
     * Any endpoint other than BASE_API, including the SSocks one, counts as backup.
     */
    override fun isUsingBackupApi(): Boolean = apiServicePriorityQueue.currentApiService.name != ApiConstants.BASE_API

    /**
     * True only when API calls go through the SSocks endpoint and the tunnel is CONNECTED.
     */
    override fun isSBoverVPNconnected(): Boolean =
        apiServicePriorityQueue.currentApiService.name == ApiConstants.SSOCKS_API && isVpnConnected()

    override fun addVpnStatusListener(l: VpnStatusListener) = listeners.add(l)

    override fun removeVpnStatusListener(l: VpnStatusListener) = listeners.remove(l)

    /**
     * Sets the client's flag, read by statusUpdated, and the controller's; null clientValues
     * leaves the stored values unchanged.
     */
    override fun enableAnalytics(enableAnalytics: Boolean, clientValues: Map<String, Any>?) {
        analyticsEnabled = enableAnalytics
        PolarAnalyticsController.analyticsEnabled = enableAnalytics
        updateAnalyticsClientValues(clientValues)
    }

    override fun updateAnalyticsClientValues(clientValues: Map<String, Any>?) {
        clientValues?.let { PolarAnalyticsController.setClientValues(it) }
    }

    override fun addIPForVPNBypass(ip: String, port: String, protocol: String) {
        // Only logs a warning; no bypass is set up.
        TBLog.w(TAG, "Bypass of $ip:$port/$protocol is not supported by this VPN connection")
    }

    override fun setHold(holdOn: Boolean) {
        // Errors of the hold flow go to handleSetHoldError; the exception handler catches anything
        // thrown outside that flow.
        scope.launch(SetHoldExceptionHandler(CoroutineExceptionHandler)) {
            manager.setHold(holdOn).catch { handleSetHoldError(it) }.collect(SetHoldCollector<Unit>(this@PolarbearVpnClient))
        }
    }

    override fun prepareVpn(cb: PolarCallback) {
        // The permission screen reports back on the main looper through PrepareVpnResultReceiver,
        // which holds the callback.
        VpnPermissionActivity.startVpnPermissionActivity(context, PrepareVpnResultReceiver(cb, Handler(Looper.getMainLooper())))
    }

    /**
     * Closest uses the servers path with no query and sets connectFastest to true.
     */
    override fun connectClosest(cb: PolarCallback) =
        connect(cb, ApiConstants.SERVERS, emptyMap(), true, ConnectClosestExceptionHandler(this, cb))

    /**
     * A Country connects by ISO code; any other Connectable connects by its numeric id as a
     * region.
     */
    override fun connectToConnectable(targetConnectable: Connectable, cb: PolarCallback) {
        if (targetConnectable is Country) connectCountry(targetConnectable.connectableIso, cb)
        else connectRegion(targetConnectable.connectableId, cb)
    }

    override fun disconnect() {
        // DisconnectAction runs on the IO scope with false and no callback; its failures reach
        // DisconnectExceptionHandler.
        scope.launch(DisconnectExceptionHandler()) { DisconnectAction(false, null, this@PolarbearVpnClient)() }
    }

    override fun retryLastConnection(cb: PolarCallback) {
        scope.launch(RetryLastConnectionExceptionHandler(CoroutineExceptionHandler, this, cb)) {
            // Thrown inside the launch, so it reaches the retry exception handler and the callback
            // rather than the caller.
            if (currentServers.isEmpty() && currentServersWG.isEmpty()) throw IllegalStateException("No previous connection to retry")
            // Uses softStartConnection where connect uses startConnection and
            // determineNetworkType.
            PolarAnalyticsController.softStartConnection()
            manager.startVpn(currentServers, vpnToken ?: "", connectionSpec, currentServersWG)
                .untilSettled()
                .collect(RetryLastConnectionCollector(this@PolarbearVpnClient, cb))
        }
    }

    /**
     * DNS addresses are saved in the spec before anything else. When the protocol differs, the
     * running tunnel is stopped and its statuses collected to the end, with stop errors ignored,
     * before connecting again.
     */
    override fun updateVpnProtocol(vpnProtocol: VpnProtocol, connectable: Connectable, cb: PolarCallback, dnsIps: Array<String>) {
        connectionSpec.dnsIps = dnsIps
        scope.launch {
            if (manager.vpnProtocol != vpnProtocol) {
                manager.stopVpn().catch { }.collect(VpnStatusCollector(this@PolarbearVpnClient, vpnProtocol))
            }
            connectToConnectable(connectable, cb)
        }
    }

    /**
     * Network errors are retried up to numRetries times through shouldRetryError; a failure that
     * remains marks this endpoint as failed in the queue before it reaches the callback.
     */
    override fun getUser(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(GetUserExceptionHandler(this, cb)) {
            userInfoFlow(apiService)
                .retry(numRetries.toLong()) { shouldRetryError(it) }
                .catch {
                    apiServicePriorityQueue.requestFailed(apiService.name)
                    handleUserInfoError(it, cb)
                }
                .collect(UserInfoCollector(this@PolarbearVpnClient, apiService, cb))
        }
    }

    override fun getCountryList(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(CountryListExceptionHandler(this, apiService, cb)) {
            // Countries are fetched, mapped and sorted, and the whole chain is retried on network
            // failures; API answers are not retried.
            SortedCountryFlow(CountryMappedFlow(flow { emitCountryList(apiService) }, this@PolarbearVpnClient, apiService))
                .retry(numRetries.toLong()) { shouldRetryRequest(it) }
                .collect(CountryListCollector(this@PolarbearVpnClient, apiService, cb))
        }
    }

    override fun getCountryRegionsList(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(CountryRegionsExceptionHandler(this, apiService, cb)) {
            // combine waits for both the country list and the full region list, then merges them
            // with CountryRegionsCombiner; no retry is applied here.
            CountryMappedFlow(flow { emitCountryList(apiService) }, this@PolarbearVpnClient, apiService)
                .combine(RegionListMapFlow(flow { emitAllRegions(apiService) }, this@PolarbearVpnClient, apiService), CountryRegionsCombiner())
                .collect(CountryRegionsCollector<Unit>(this@PolarbearVpnClient, apiService, cb))
        }
    }

    override fun connectCountry(countryIso: String, cb: PolarCallback) =
        connect(cb, ApiConstants.COUNTRY_SERVERS, mapOf("country_iso" to countryIso), false, ConnectCountryExceptionHandler(this, cb))

    /**
     * This ApiService serves only the exception handler; connect reads the current ApiService from
     * the queue itself.
     */
    override fun connectRegion(regionId: Int, cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        connect(cb, ApiConstants.REGION_SERVERS, mapOf("region_id" to regionId.toString()), false, ConnectRegionExceptionHandler(this, apiService, cb))
    }

    override fun getDataUsage(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(DataUsageExceptionHandler(this, apiService, cb)) {
            dataUsageRequest(apiService)
                .retry(numRetries.toLong()) { DataUsageRetryPredicate(this@PolarbearVpnClient)(it) }
                .catch { DataUsageErrorHandler(this@PolarbearVpnClient, apiService, cb)(this, it) }
                .collect(DataUsageDeliveryCollector(this@PolarbearVpnClient, apiService, cb))
        }
    }

    override fun getDataUsageExtended(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(DataUsageExtendedExceptionHandler(this, apiService, cb)) {
            // Ref holders share results between the nested flows: data usage is fetched first,
            // then user info for each answer, and both reach DataUsageCollector.
            val dataUsage = Ref.ObjectRef<DataUsageResponse?>()
            val userInfo = Ref.ObjectRef<UserInfo?>()
            fetchDataUsageFlow(apiService, cb).collect { response ->
                fetchUserInfoFlow(apiService, dataUsage, cb, response)
                    .collect(DataUsageCollector(this@PolarbearVpnClient, apiService, dataUsage, userInfo, cb))
            }
        }
    }

    override fun setConnectionPeriod(period: Int) {
        connectionSpec.connectionPeriod = period
    }

    /**
     * Takes effect through connectionSpec, which startVpn passes to the manager.
     */
    override fun toggleObfuscation(enableObfuscation: Boolean) {
        connectionSpec.enableObfuscation = enableObfuscation
    }

    override fun toggleKillSwitch(enableKillSwitch: Boolean) {
        connectionSpec.enableKillSwitch = enableKillSwitch
    }

    /**
     * A null white list reads as empty.
     */
    override fun getWhiteListPackages(): Set<String> = connectionSpec.whiteListPackages ?: emptySet()

    override fun updateWhiteListPackages(whiteListPackages: Set<String>) {
        connectionSpec.whiteListPackages = whiteListPackages
    }

    /**
     * Blocks the calling thread until the answer arrives. single() expects exactly one user info;
     * any failure, with no retry, goes to handleIsDataUnlimitedError, whose result is returned.
     */
    override fun isDataUnlimited(): Boolean = runBlocking(Dispatchers.IO) {
        val apiService = apiServicePriorityQueue.currentApiService
        try {
            // Success is reported to the queue before the flag is read.
            userInfoFlow(apiService).single().also { apiServicePriorityQueue.requestSucceeded(apiService.name) }.isDataUnlimited
        } catch (e: Exception) {
            handleIsDataUnlimitedError(apiService, e)
        }
    }

    override fun requestPlanChange(cb: PolarCallback) {
        val apiService = apiServicePriorityQueue.currentApiService
        scope.launch(RequestPlanChangeExceptionHandler(CoroutineExceptionHandler, this, cb)) {
            // Each try posts the plan change again; retry and catch follow the same shape as
            // getDataUsage.
            flow<ResponseBody> { RequestPlanChangeFlowBlock(apiService)(this) }
                .retry(numRetries.toLong()) { RequestPlanChangeRetryPredicate(this@PolarbearVpnClient)(it) }
                .catch { RequestPlanChangeErrorHandler(this@PolarbearVpnClient, cb)(this, it) }
                .collect(RequestPlanChangeCollector(cb))
        }
    }

    override fun sendRatingAnalyticEvent(cb: PolarCallback, ratingAnalyticEvent: RatingAnalyticEvent) {
        // sendRatingEvent is the top-level sendRatingAnalyticEvent imported under another name, so
        // this override does not call itself.
        scope.launch(SendRatingAnalyticEventHandler(CoroutineExceptionHandler)) { sendRatingEvent(cb, ratingAnalyticEvent) }
    }

    override fun setConnectionAnalyticsClientStepTime(elapsedTimeInMillis: Long): PolarAnalyticsStatus =
        PolarAnalyticsController.addClientStep(elapsedTimeInMillis)

    override fun setConnectionAnalyticsCountryConnectingFrom(countryIso: String) =
        PolarAnalyticsController.setConnectingFrom(countryIso)

    override fun isVpnDisconnected(): Boolean = getCurrentConnectionStatus() == VpnConnectionStatus.DISCONNECTED

    /**
     * RECONNECTING counts as connecting, so isVpnConnected is false during it.
     */
    override fun isVpnConnecting(): Boolean = getCurrentConnectionStatus() in CONNECTING_STATES

    override fun isVpnConnected(): Boolean = getCurrentConnectionStatus() == VpnConnectionStatus.CONNECTED

    /**
     * sSocks.start() is called each time the state is asked for.
     */
    override fun getSSocksState(): LiveData<SSocksState?> = sSocks.start()

    override fun getSsocksProxy(): Proxy = sSocks.proxy

    companion object {
        private const val TAG = "PolarClient"
        private val CONNECTING_STATES = setOf(
            VpnConnectionStatus.INITIALIZING, VpnConnectionStatus.PRE_CONNECTING,
            VpnConnectionStatus.CONNECTING, VpnConnectionStatus.RECONNECTING
        )
        /**
         * Any status in this set ends untilSettled; statuses outside it, such as CONNECTING, keep
         * the attempt open.
         */
        private val SETTLED_STATES = setOf(
            VpnConnectionStatus.CONNECTED, VpnConnectionStatus.ERROR, VpnConnectionStatus.DISCONNECTED,
            VpnConnectionStatus.NEEDS_VPN_PERMISSION, VpnConnectionStatus.AUTHENTICATION_FAILURE,
            VpnConnectionStatus.CERT_VERIFY_FAIL, VpnConnectionStatus.PERMISSION_REVOKED,
            VpnConnectionStatus.DEVICE_RESTART_REQUIRED, VpnConnectionStatus.DISCONNECT_HANDSHAKE_ERROR
        )

        /** Statuses of one connection attempt, up to and including the one that settles it. */
        internal fun Flow<VpnConnectionStatus>.untilSettled(): Flow<VpnConnectionStatus> =
            transformWhile { emit(it); it !in SETTLED_STATES }
    }
}

/**
 * Tells the listeners of [client] that the tunnel went down.
 */
internal fun notifyDisconnected(client: PolarbearVpnClient, status: VpnConnectionStatus) {
    // Passed to every registered listener through StatusListeners, with false as the second
    // argument.
    client.listeners.onStatusChanged(status, false)
}
