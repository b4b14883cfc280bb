package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that marks the API service as succeeded and delivers the
 * [DataUsageResponse] to the registered callback on the main thread.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class DataUsageDeliveryCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : FlowCollector<DataUsageResponse> {
    override suspend fun emit(value: DataUsageResponse) {
        // Success is recorded before delivery, so it stands even if the callback throws.
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        // Suspends the emitting flow until the callback returns on the main thread, so responses
        // arrive one at a time.
        withContext(Dispatchers.Main, DataUsageResponseDelivery(cb, value))
    }
}
