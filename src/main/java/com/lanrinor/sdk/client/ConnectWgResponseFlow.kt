/*
 * Wraps an already fetched WireGuard response in a cold flow that emits it once on each collection
 * and then completes.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.VpnServerResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun connectWgResponseFlow(countries: VpnServerResponse): Flow<VpnServerResponse> {
    return flow {
        emit(countries)
    }
}
