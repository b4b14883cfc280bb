package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that marks the API service as succeeded and delivers the
 * country list to the registered callback on the main thread.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class CountryRegionsCollector<T>(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : FlowCollector<List<Country>> {
    override suspend fun emit(value: List<Country>) {
        // Success is recorded before delivery, so it counts even if the callback later throws.
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        // Suspends until the callback finishes on the main thread.
        withContext(Dispatchers.Main, CountryListDelivery(cb, value))
    }
}
