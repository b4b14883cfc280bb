package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Region
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each region list through, marking the API service's request as succeeded first.
 */
internal class RegionListMapFlow(
    private val upstream: Flow<List<Region>>,
    private val client: PolarbearVpnClient,
    private val apiService: ApiService
) : Flow<List<Region>> {

    override suspend fun collect(collector: FlowCollector<List<Region>>) {
        // Success is recorded for each emitted list before downstream receives it; an upstream
        // that emits nothing never marks success.
        upstream.collect { region ->
            client.apiServicePriorityQueue.requestSucceeded(apiService.name)
            collector.emit(region)
        }
    }
}
