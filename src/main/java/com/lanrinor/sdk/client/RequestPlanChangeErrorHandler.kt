/*
 * Handles a failed plan-change flow by tagging an ApiError with the call that failed and then
 * passing the throwable to the client's error dispatch.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class RequestPlanChangeErrorHandler(
    private val client: PolarbearVpnClient,
    private val cb: PolarCallback,
) {
    suspend operator fun invoke(
        collector: FlowCollector<ResponseBody>,
        e: Throwable,
    ) {
        (e as? ApiError)?.duringClientCall = ClientCall.REQUEST_PLAN_CHANGE
        // Throwables that are not ApiError are dispatched without a tag.
        client.dispatchError(e, cb)
    }
}
