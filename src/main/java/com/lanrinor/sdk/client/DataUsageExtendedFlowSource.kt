package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.DataUsageResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspending lambda that requests the data usage from the API service
 * and emits the [DataUsageResponse].
 */
internal class DataUsageExtendedFlowSource(private val apiService: ApiService) :
    suspend (FlowCollector<DataUsageResponse>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<DataUsageResponse>) {
        // Requests the same data endpoint as DataUsageFlowSource; the service url must end with a
        // slash.
        collector.emit(apiService.polarbearApi.getDataUsage("${apiService.url}data"))
    }
}
