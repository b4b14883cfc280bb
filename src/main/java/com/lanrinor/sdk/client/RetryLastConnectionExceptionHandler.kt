/*
 * Serves as the coroutine exception handler for retrying the last connection: any uncaught
 * throwable goes to the client's connection-error path with the stored callback, and API errors
 * are not tagged.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.view.PolarCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RetryLastConnectionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val client: PolarbearVpnClient,
    private val cbInlined: PolarCallback,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        client.connectionError(exception, cbInlined)
    }
}
