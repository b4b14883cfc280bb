package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.DataUsageResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspending lambda that requests the data usage from the API service
 * and emits the [DataUsageResponse].
 */
internal class DataUsageFlowSource(private val apiService: ApiService) :
    suspend (FlowCollector<DataUsageResponse>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<DataUsageResponse>) {
        // Appends "data" directly to the service url, so the url needs its trailing slash; emits
        // exactly one response.
        collector.emit(
            apiService.polarbearApi.getDataUsage("${apiService.url}data")
        )
    }
}
