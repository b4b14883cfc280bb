/*
 * Wraps a downstream region-list collector: each list first marks the API service as succeeded in
 * the client's priority queue, then passes unchanged downstream.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Region
import kotlinx.coroutines.flow.FlowCollector

internal class RegionListMapCollector(
    private val downstream: FlowCollector<List<Region>>,
    private val client: PolarbearVpnClient,
    private val apiService: ApiService
) : FlowCollector<List<Region>> {

    override suspend fun emit(value: List<Region>) {
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        downstream.emit(value)
    }

}
