/*
 * Serves as the coroutine exception handler for the plan-change request: it marks an ApiError as
 * coming from REQUEST_PLAN_CHANGE and forwards any uncaught throwable to the client's error
 * dispatch with the stored callback.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The element is stored under the given key, so the coroutine context finds it as its exception
 * handler.
 */
class RequestPlanChangeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val client: PolarbearVpnClient,
    private val cbInlined: PolarCallback,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        (exception as? ApiError)?.duringClientCall = ClientCall.REQUEST_PLAN_CHANGE
        client.dispatchError(exception, cbInlined)
    }
}
