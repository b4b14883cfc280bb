package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A [CoroutineExceptionHandler] for the data usage request that marks the API service
 * as failed, tags an [ApiError] with [ClientCall.DATA_USAGE] and dispatches the error
 * to the [cb] callback.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class DataUsageExceptionHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    /**
     * Runs on the failing coroutine's thread; nothing here switches to the main thread.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The failure is recorded first, so it counts even if dispatchError throws. Only an
        // ApiError is tagged; other throwables are dispatched untagged.
        client.apiServicePriorityQueue.requestFailed(apiService.name)
        (exception as? ApiError)?.duringClientCall = ClientCall.DATA_USAGE
        client.dispatchError(exception, cb)
    }
}
