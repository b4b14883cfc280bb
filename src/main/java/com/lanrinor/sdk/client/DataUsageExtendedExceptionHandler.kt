package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A [CoroutineExceptionHandler] for the extended data usage request that marks the API
 * service as failed, tags an [ApiError] with [ClientCall.DATA_USAGE_EXTENDED] and
 * dispatches the error to the [cb] callback.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class DataUsageExtendedExceptionHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    /**
     * Runs on the failing coroutine's thread; nothing here switches to the main thread.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Recorded before tagging and dispatch, so the failure counts even if dispatchError
        // throws.
        client.apiServicePriorityQueue.requestFailed(apiService.name)
        (exception as? ApiError)?.duringClientCall = ClientCall.DATA_USAGE_EXTENDED
        // Only an ApiError carries DATA_USAGE_EXTENDED; any other throwable reaches dispatchError
        // untagged.
        client.dispatchError(exception, cb)
    }
}
