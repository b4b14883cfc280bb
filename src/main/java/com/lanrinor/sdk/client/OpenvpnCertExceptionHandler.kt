/*
 * Installed as a coroutine context element, it records any uncaught exception in that coroutine as
 * a failure of the given API service in the client's priority queue.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class OpenvpnCertExceptionHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        client.apiServicePriorityQueue.requestFailed(apiService.name)
    }

}
