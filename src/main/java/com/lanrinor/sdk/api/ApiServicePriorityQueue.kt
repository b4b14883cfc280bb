package com.lanrinor.sdk.api

import android.content.Context
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.security.PinnedHostCertificateSet
import java.io.InputStream
import java.util.ArrayList
import java.util.Collections

/**
 * This class will manage a priority queue of ApiService that we can query from Polarbear,
 * using only one class-level priority queue.
 */
class ApiServicePriorityQueue {

    /**
     * Kept sorted so index 0 is always the preferred service; each list call is synchronized on
     * its own.
     */
    private val apiServicesList: MutableList<ApiService> =
        Collections.synchronizedList(ArrayList<ApiService>())

    /**
     * requestFailed and requestSucceeded read this and both gateway fields. They throw
     * UninitializedPropertyAccessException unless configureBaseApiService runs first, and
     * enableBlueBear must also have run before any name other than BASE_API is passed.
     */
    private lateinit var basicApiService: ApiService

    private lateinit var echApiService: ApiService
    private lateinit var ssocksApiService: ApiService

    private lateinit var gatewayApiService: ApiService
    private lateinit var quicApiService: ApiService
    /**
     * Holds the FR gateway service; gatewayApiService holds the US one.
     */
    private lateinit var gatewayV2ApiService: ApiService


    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Public Instance methods
     */
    //region Public Instance methods

    /**
     * Update the priority queue with the new Base API service.
     * @param baseApiUrl Base api url that is used to initialize Base API service.
     * @param credential Credential used to authenticate API requests.
     * @param pinnedHostCertificateSet Set of pinned host certificates.
     * @param certificateInputStream Stream holding the certificates to use.
     */
    fun configureBaseApiService(
        baseApiUrl: String, credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet, certificateInputStream: InputStream?,
        context: Context, enableOkHttpRequestLogging: Boolean
    ) {
        // Every configure or enable call adds a new entry. Calling one twice leaves two services
        // with the same name, and lookups by name return whichever sorts first.
        basicApiService = ApiService.BaseApi(
            baseApiUrl,
            credential,
            pinnedHostCertificateSet,
            certificateInputStream,
            context,
            enableOkHttpRequestLogging
        )
        apiServicesList.add(basicApiService)
        // The new service starts at 0. With all counters at 0, BASE_API goes to the head.
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Update the priority queue with the new Gateway services.
     * @param credential Credential used to authenticate API requests.
     * @param pinnedHostCertificateSet Set of pinned host certificates.
     * @param certificateInputStream Stream holding the certificates to use.
     */
    fun enableBlueBear(
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context, enableOkHttpRequestLogging: Boolean
    ) {
        // The US and FR gateways are always created and added together.
        gatewayApiService = ApiService.UsGatewayApi(
            credential,
            pinnedHostCertificateSet,
            certificateInputStream,
            context,
            enableOkHttpRequestLogging
        )
        gatewayV2ApiService = ApiService.FrGatewayApi(
            credential,
            pinnedHostCertificateSet,
            certificateInputStream,
            context,
            enableOkHttpRequestLogging
        )
        apiServicesList.add(gatewayApiService)
        apiServicesList.add(gatewayV2ApiService)
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Enable ECH service and update the priority queue.
     * @param baseApiUrl Api url that is used to initialize the ECH service.
     * @param credential Credential used to authenticate API requests.
     * @param pinnedHostCertificateSet Set of pinned host certificates.
     * @param certificateInputStream Stream holding the certificates to use.
     */
    fun enableEch(
        baseApiUrl: String, credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet, certificateInputStream: InputStream?,
        context: Context, enableOkHttpRequestLogging: Boolean
    ) {
        echApiService = ApiService.EchApi(
            baseApiUrl, credential, pinnedHostCertificateSet,
            certificateInputStream, context, enableOkHttpRequestLogging
        )
        apiServicesList.add(echApiService)
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Enable the QUIC service and update the priority queue.
     * @param baseApiUrl Api url that is used to initialize the QUIC service.
     * @param credential Credential used to authenticate API requests.
     * @param pinnedHostCertificateSet Set of pinned host certificates.
     * @param certificateInputStream Stream holding the certificates to use.
     */
    fun enableQuic(
        baseApiUrl: String, credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet, certificateInputStream: InputStream?,
        context: Context, enableOkHttpRequestLogging: Boolean
    ) {
        quicApiService = ApiService.QuicApi(
            baseApiUrl, credential, pinnedHostCertificateSet,
            certificateInputStream, context, enableOkHttpRequestLogging
        )
        apiServicesList.add(quicApiService)
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Update the priority queue with the new SSocks service.
     * @param baseApiUrl Api url that is used to initialize the SSocks service.
     * @param credential Credential used to authenticate API requests.
     * @param pinnedHostCertificateSet Set of pinned host certificates.
     * @param certificateInputStream Stream holding the certificates to use.
     */
    fun enableSsocks(
        baseApiUrl: String, credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet, certificateInputStream: InputStream?,
        context: Context, enableOkHttpRequestLogging: Boolean, sSocks: SSocks
    ) {
        ssocksApiService = ApiService.SsocksApi(
            baseApiUrl, credential, pinnedHostCertificateSet,
            certificateInputStream, context, enableOkHttpRequestLogging,
            sSocks
        )
        apiServicesList.add(ssocksApiService)
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Scans in current priority order and returns null if no service with that name was added.
     */
    fun getApiServiceByName(name: String): ApiService? {
        synchronized(apiServicesList) {
            for (apiService in apiServicesList) {
                if (name == apiService.name) {
                    return apiService
                }
            }
        }
        return null
    }

    val currentApiService: ApiService
        /**
         * Returns the highest priority ApiService (the one at the queue head) for polarbear.
         */
        get() {
            // Throws IndexOutOfBoundsException if no service has been configured yet.
            return apiServicesList[0]
        }

    val size: Int
        /**
         * Returns the number of currently configured ApiServices.
         */
        get() = apiServicesList.size


    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Private Instance methods
     */
    //region Private Instance methods

    /**
     * Re-sort the priority queue and update.
     */
    private fun sortAndUpdateApiServicePriorityQueue() {
        // The list is sorted with the highest counter first. So if even the head is at -3, every
        // service is at -3, because counters never go lower. Example: counters -3, -3 both reset
        // to 0, and BASE_API returns to the head.
        synchronized(this) {
            apiServicesList.sort()
            val highestPriorityService = apiServicesList[0]
            if (highestPriorityService.fetchRequestSuccessCounter() ==
                highestPriorityService.minRequestSuccessCounter
            ) {
                // Min success count has been hit, reset all success counters to 0.
                for (apiService in apiServicesList) {
                    apiService.resetRequestSuccessCounter()
                }
                // Sorted again because, with all counters now equal, order falls back to the name
                // tie-breaks.
                apiServicesList.sort()
            }
        }
    }

    /**
     * Decrement the success counter of the ApiService whose request failed.
     * Sort and update the priority queue.
     * @param apiServiceName Name of the ApiService that was queried.
     */
    fun requestFailed(apiServiceName: String) {
        TBLog.i(TAG, "PolarBear request failed using $apiServiceName")
        // The base and the two gateway counters are matched directly. A failure reported for ECH,
        // SSocks or QUIC decrements the service found by name, if it was added.
        if (apiServiceName == basicApiService.name) {
            basicApiService.requestFailed()
        } else if (apiServiceName == gatewayApiService.name) {
            gatewayApiService.requestFailed()
        } else if (apiServiceName == gatewayV2ApiService.name) {
            gatewayV2ApiService.requestFailed()
        } else {
            getApiServiceByName(apiServiceName)?.requestFailed()
        }
        sortAndUpdateApiServicePriorityQueue()
    }

    /**
     * Increment the success counter of the ApiService whose request succeeded.
     * Sort and update the priority queue.
     * @param apiServiceName Name of the ApiService that was queried.
     */
    fun requestSucceeded(apiServiceName: String) {
        // Only the base and gateway services are credited; other names just
        // cause a re-sort.
        TBLog.i(TAG, "PolarBear request succeeded using $apiServiceName")
        if (apiServiceName == basicApiService.name) {
            basicApiService.requestSucceeded()
        } else if (apiServiceName == gatewayApiService.name) {
            gatewayApiService.requestSucceeded()
        } else if (apiServiceName == gatewayV2ApiService.name) {
            gatewayV2ApiService.requestSucceeded()
        }
        sortAndUpdateApiServicePriorityQueue()
    }

    companion object {
        private const val TAG = "ApiServicePriorityQueue"
    }
}
