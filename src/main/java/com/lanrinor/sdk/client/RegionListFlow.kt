/*
 * Builds a cold flow that fetches the region list from the service's regions endpoint and emits it
 * once for each collection.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Region
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun PolarbearVpnClient.regionListFlow(apiService: ApiService): Flow<List<Region>> = flow {
    // No separator is inserted, so the path depends on how the url ends.
    val regions = apiService.polarbearApi.getRegions(apiService.url + "regions")
    emit(regions)
}
