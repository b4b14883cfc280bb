/*
 * Wraps an already fetched region response in a flow that emits it once.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.RegionResponse
import kotlinx.coroutines.flow.flow

fun PolarbearVpnClient.regionResponseFlow(countries: RegionResponse) = flow {
    emit(countries)
}
