/*
 * Exception handler for the country connect coroutine. It discards the exception and asks the
 * client to retry its last connection, so the consumer's callback sees the outcome of that retry.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ConnectCountryExceptionHandler(private val client: PolarbearVpnClient, private val cb: PolarCallback) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        client.retryLastConnection(cb)
    }
}
