/*
 * Handles uncaught coroutine failures during authentication by tagging API errors with the
 * authenticate call and passing every failure to the client's error dispatch.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AuthenticateExceptionHandler(private val client: PolarbearVpnClient, private val cb: PolarCallback) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        (exception as? ApiError)?.apply {
            // Only an ApiError is tagged; any other throwable is dispatched unchanged.
            duringClientCall = ClientCall.AUTHENTICATE
        }


        client.dispatchError(exception, cb)
    }
}
