/*
 * Exception handler installed on disconnect coroutines. It swallows any uncaught exception, so a
 * failed disconnect triggers no retry, no error callback and no log.
 */
package com.lanrinor.sdk.client

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Takes no action on exceptions thrown while disconnecting.
 */
internal class DisconnectExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
