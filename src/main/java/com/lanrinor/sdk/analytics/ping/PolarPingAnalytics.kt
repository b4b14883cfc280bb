/*
 * Sends one ping to the upload/ping path of a named service from the priority queue. It reports
 * the outcome back to that queue through requestSucceeded or requestFailed.
 */
package com.lanrinor.sdk.analytics.ping

import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.model.PingRequest
import kotlin.coroutines.cancellation.CancellationException

class PolarPingAnalytics : PingAnalytics {

    override suspend fun ping(pingRequest: PingRequest, apiServicePriorityQueue: ApiServicePriorityQueue, apiName: String) {

        TBLog.d(TAG, "Ping: $apiName")

        // An unknown name returns without recording either a success or a failure.
        val apiService = apiServicePriorityQueue.getApiServiceByName(apiName) ?: return

        // Any error during the request, other than cancellation, counts as a failed ping
        val pingResponse = try {
            apiService.polarbearApi.pingGateway(
                apiService.url + "upload/ping",
                pingRequest
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of counting as a failed ping.
            throw e
        } catch (e: Exception) {
            null
        }

        // A caught exception yields null here, so it takes the failure branch just like an
        // unsuccessful response.
        if (pingResponse?.isSuccessful == true) {
            TBLog.d(TAG, "Ping: ${apiService.name} -> Success")
            // The result is recorded under apiService.name rather than the apiName argument.
            apiServicePriorityQueue.requestSucceeded(apiService.name)
        } else {
            TBLog.d(TAG, "Ping: ${apiService.name} -> Failed")
            apiServicePriorityQueue.requestFailed(apiService.name)
        }
    }

    companion object {
        const val TAG = "PolarPingAnalytics"
    }
}
