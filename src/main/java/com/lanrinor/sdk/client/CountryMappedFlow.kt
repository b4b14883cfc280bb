/*
 * Wraps a flow of raw CountryInternal lists so that a CountryMappingCollector maps each emitted
 * list to Country objects. That collector also records a success for the api service in the
 * client's priority queue.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.CountryInternal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CountryMappedFlow(
    private val upstream: Flow<List<CountryInternal>>,
    private val client: PolarbearVpnClient,
    private val apiService: ApiService
) : Flow<List<Country>> {

    override suspend fun collect(collector: FlowCollector<List<Country>>) {
        upstream.collect(
            CountryMappingCollector(
                collector = collector,
                client = client,
                apiService = apiService
            )
        )
    }
}
