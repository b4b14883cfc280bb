package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspending lambda that handles a failed data usage flow and dispatches the error to [cb].
 */
internal class DataUsageErrorHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : suspend (FlowCollector<DataUsageResponse>, Throwable) -> Unit {
    /**
     * Nothing is emitted to the collector, so after a failure the flow ends without a value.
     */
    override suspend fun invoke(collector: FlowCollector<DataUsageResponse>, throwable: Throwable) {
        // Same order as DataUsageExceptionHandler: record the failure, tag an ApiError, then
        // dispatch.
        client.apiServicePriorityQueue.requestFailed(apiService.name)
        (throwable as? ApiError)?.duringClientCall = ClientCall.DATA_USAGE
        client.dispatchError(throwable, cb)
    }
}
