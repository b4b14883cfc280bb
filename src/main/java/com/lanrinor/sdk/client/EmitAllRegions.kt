/*
 * Emits once the regions fetched from the service url plus regions/all; no slash is inserted
 * between them.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Region
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Region>>.emitAllRegions(apiService: ApiService) {
    val serviceUrl = "${apiService.url}regions/all"
    emit(apiService.polarbearApi.getAllRegions(serviceUrl))
}
