package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.CountryInternal
import kotlinx.coroutines.flow.FlowCollector

internal class CountryMappingCollector(
    private val collector: FlowCollector<List<Country>>,
    private val client: PolarbearVpnClient,
    private val apiService: ApiService
) : FlowCollector<List<CountryInternal>> {
    /**
     * Success is recorded before mapping, so it still counts if a conversion or a downstream emit
     * throws.
     */
    override suspend fun emit(value: List<CountryInternal>) {
        // Update the call status on the service that was tapped to make the call
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        val mappedList = value.map { Country(it) }
        collector.emit(mappedList)
    }
}
