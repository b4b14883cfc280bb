/*
 * Serves as the coroutine exception handler for the ping test and ignores every uncaught
 * exception, so failures are dropped silently.
 */
package com.lanrinor.sdk.client

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RunPingTestExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // no-op
    }
}
