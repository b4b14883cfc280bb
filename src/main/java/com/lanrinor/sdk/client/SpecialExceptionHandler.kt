/*
 * Exception handler that tags an ApiError with ClientCall.IS_DATA_UNLIMITED and then rethrows it.
 * Any other throwable is rethrown unchanged.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class SpecialExceptionHandler(
  key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    (exception as? ApiError)?.duringClientCall = ClientCall.IS_DATA_UNLIMITED
    throw exception
  }
}
