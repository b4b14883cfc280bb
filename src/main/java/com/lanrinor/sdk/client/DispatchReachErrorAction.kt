/*
 * Holds a throwable and, when invoked, hands it to the callback's reach-error handler.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.view.PolarCallback

internal class DispatchReachErrorAction(
    private val cb: PolarCallback,
    private val t: Throwable
) {

    suspend operator fun invoke() = cb.onReachError(t)
}
