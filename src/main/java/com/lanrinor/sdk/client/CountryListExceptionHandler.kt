/*
 * Coroutine exception handler for the country list request. It records a failure for the api
 * service in the client's priority queue and tags the exception with COUNTRY_LIST only when it is
 * an ApiError. It then passes the exception and callback to dispatchError.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class CountryListExceptionHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val callback: PolarCallback
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        client.apiServicePriorityQueue.requestFailed(apiService.name)
        (exception as? ApiError)?.apply { duringClientCall = ClientCall.COUNTRY_LIST }
        client.dispatchError(exception, callback)
    }
}
