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
    private val apiService: ApiService,
) : Flow<List<Region>> {

    /**
     * Each collect re-collects upstream, and every region list it emits records success for
     * apiService.
     */
    override suspend fun collect(collector: FlowCollector<List<Region>>) =
        upstream.collect(RegionListMapCollector(collector, client, apiService))

}
