/*
 * Holds a throwable and, when invoked, hands it to the callback's network-error handler.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.view.PolarCallback

internal class DispatchNetworkErrorAction(
    private val cb: PolarCallback,
    private val t: Throwable
) {

    suspend operator fun invoke() = cb.onNetworkError(t)
}
