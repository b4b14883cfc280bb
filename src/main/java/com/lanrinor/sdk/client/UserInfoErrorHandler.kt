/*
 * Tags an ApiError with the user-info call and dispatches any throwable to the callback; it
 * neither rethrows nor updates the priority queue.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback

fun PolarbearVpnClient.handleUserInfoError(e: Throwable, cb: PolarCallback) {
    (e as? ApiError)?.also {
        it.duringClientCall = ClientCall.USER_INFO
    }

    dispatchError(e, cb)
}
