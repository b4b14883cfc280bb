/*
 * Handles exceptions that escape a region connect coroutine. It records the failure against the
 * API service, closes the analytics step as failed, and hands the error to the client's
 * connection-error path with the consumer's callback.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ConnectRegionExceptionHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    /**
     * The callback defined by the PolarClient consumer when attempting to connect.
     */
    private val cb: PolarCallback,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The service's name is what is reported to the client's priority queue as a failed
        // request.
        client.apiServicePriorityQueue.requestFailed(apiService.name)
        PolarAnalyticsController.endOfAPIStep(false, apiService.ghostbearTech)
        (exception as? ApiError)?.duringClientCall = ClientCall.CONNECT
        // An ApiError has just been tagged with ClientCall.CONNECT; any other exception reaches
        // connectionError unchanged.
        client.connectionError(exception, cb)
    }
}
