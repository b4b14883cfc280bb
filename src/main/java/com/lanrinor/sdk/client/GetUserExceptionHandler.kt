/*
 * Handles uncaught exceptions in a user-info coroutine by tagging any ApiError with the user-info
 * call and passing the exception and callback to the client's error dispatch.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Registers under the CoroutineExceptionHandler key, so a context holds at most one such handler.
 */
class GetUserExceptionHandler(
    private val client: PolarbearVpnClient,
    private val cb: PolarCallback) : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler
) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        (exception as? ApiError)?.also {
            it.duringClientCall = ClientCall.USER_INFO
        }
        // Exceptions that are not ApiError skip the tagging but are still dispatched.
        client.dispatchError(exception, cb)
    }
}
