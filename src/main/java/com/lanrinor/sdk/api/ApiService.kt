/*
 * Defines one endpoint for the Polarbear API together with a bounded success score used to rank it
 * against the other endpoints. Each subclass fixes the name and URL and, in its init block, builds
 * polarbearApi through Provider.api with a different combination of the three trailing arguments.
 * Callers report outcomes with requestSucceeded and requestFailed, which keep the score between -3
 * and 3. compareTo orders higher scores first, so sorting a list of services puts the best
 * performer at index 0. ghostbearTech maps the service name to a short label.
 */
package com.lanrinor.sdk.api

import android.content.Context
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.client.Provider
import com.lanrinor.sdk.security.PinnedHostCertificateSet
import java.io.InputStream

/**
 * This class represents an individual ApiService that we can query from Polarbear.
 *
 * @param name The name identifying this ApiService.
 * @param url The url this PolarbearApi uses.
 */
abstract class ApiService private constructor(
    var name: String,
    var url: String,
    private var requestSuccessCounter: Int = 0
) :
    Comparable<ApiService> {

    // The class we will use to make API calls. Initialize this in the respective
    // subclass constructor.
    lateinit var polarbearApi: PolarbearApi

    // Tracks number of successful requests for this URL, decremented on each failure.
    private val maxRequestSuccessCounter = 3  // max value for counter

    /**
     * Public so that ApiServicePriorityQueue can spot when the head of its list has sunk to this
     * floor and then reset every counter.
     */
    val minRequestSuccessCounter = -3    // min value for counter

    override fun compareTo(other: ApiService): Int {
        // Subtracting this counter from the other's gives a negative result when this service has
        // more successes, so an ascending sort places it first. For example, 2 against 0 gives -2.
        // Ties prefer BASE_API first, then US_GATEWAY_API.
        val countDifference = other.requestSuccessCounter - requestSuccessCounter
        if (countDifference != 0) {
            return countDifference
        } else if (name == ApiConstants.BASE_API) {
            return -1
        } else if (other.name == ApiConstants.BASE_API) {
            return 1
        } else if (name == ApiConstants.US_GATEWAY_API) {
            return -1
        } else if (other.name == ApiConstants.US_GATEWAY_API) {
            return 1
        } else {
            // Equal counters with neither side being base or US gateway compare equal, so a stable
            // sort such as List.sort keeps their current relative order.
            return 0
        }
    }

    /**
     * The ghostbear tech corresponding to this service.
     */
    val ghostbearTech: String
        get() = when (name) {
            // Names not listed here, BASE_API among them, map to "none".
            ApiConstants.US_GATEWAY_API -> "aws-gateway-us"
            ApiConstants.SSOCKS_API -> "ssocks"
            ApiConstants.ECH_API -> "ech"
            ApiConstants.QUIC_API -> "quic"
            ApiConstants.FR_GATEWAY_API -> "aws-gateway-fr"
            else -> "none"
        }

    fun fetchRequestSuccessCounter(): Int = this.requestSuccessCounter

    /**
     * Saturates at minRequestSuccessCounter, so repeated failures stop at -3 instead of going
     * further negative.
     */
    fun requestFailed() {
        if (requestSuccessCounter > minRequestSuccessCounter) {
            requestSuccessCounter--
        }
    }

    /**
     * Saturates at 3. For example, four successes starting from 0 leave the counter at 3.
     */
    fun requestSucceeded() {
        if (requestSuccessCounter < maxRequestSuccessCounter) {
            requestSuccessCounter++
        }
    }

    fun resetRequestSuccessCounter() {
        requestSuccessCounter = 0
    }


    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Subclasses
     */
    ////////////////////////////////////////////////////////////////////////////////////

    class BaseApi(
        baseApiUrl: String,
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean
    ) :
        ApiService(ApiConstants.BASE_API, baseApiUrl) {
        init {
            // Runs after the ApiService constructor has set url, so this.url already holds the
            // value passed up. Reading polarbearApi before an init block like this one assigns it
            // would throw. Here all three trailing arguments are off: false, null, false.
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                false, null, false
            )
        }
    }

    /**
     * Takes no URL parameter and always uses API_US_GATEWAY_URL. FrGatewayApi does the same with
     * the FR URL.
     */
    class UsGatewayApi(
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean
    ) :
        ApiService(ApiConstants.US_GATEWAY_API, ApiConstants.API_US_GATEWAY_URL) {
        init {
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                false, null, false
            )
        }
    }

    class FrGatewayApi(
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean
    ) :
        ApiService(ApiConstants.FR_GATEWAY_API, ApiConstants.API_FR_GATEWAY_URL) {
        init {
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                false, null, false
            )
        }
    }

    class EchApi(
        baseApiUrl: String,
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean
    ) :
        ApiService(ApiConstants.ECH_API, baseApiUrl) {
        init {
            // The first trailing argument is true only in this subclass.
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                true, null, false
            )
        }
    }

    class SsocksApi(
        baseApiUrl: String,
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean,
        sSocks: SSocks
    ) :
        ApiService(ApiConstants.SSOCKS_API, baseApiUrl) {
        init {
            // The SSocks instance given to the constructor is handed to Provider.api in the middle
            // trailing position.
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                false, sSocks, false
            )
        }
    }

    class QuicApi(
        baseApiUrl: String,
        credential: Credential,
        pinnedHostCertificateSet: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean
    ) :
        ApiService(ApiConstants.QUIC_API, baseApiUrl) {
        init {
            // Only this subclass passes true as the last argument.
            polarbearApi = Provider.api(
                credential, this.url, pinnedHostCertificateSet, certificateInputStream,
                context, enableOkHttpRequestLogging,
                false, null, true
            )
        }
    }
}
