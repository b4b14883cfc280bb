/*
 * Coroutine exception handler that can be placed in a coroutine context under the
 * CoroutineExceptionHandler key passed to its constructor.
 */
package com.lanrinor.sdk.client

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class SendRatingAnalyticEventHandler(
  key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
