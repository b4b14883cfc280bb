/*
 * Marks the service as failed in the client's priority queue, tags any ApiError with the
 * data-unlimited call, then rethrows the same throwable.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError

fun PolarbearVpnClient.handleIsDataUnlimitedError(apiService: ApiService, e: Throwable): Nothing {
    apiServicePriorityQueue.requestFailed(apiService.name)

    (e as? ApiError)?.also {
        it.duringClientCall = ClientCall.IS_DATA_UNLIMITED
    }

    throw e
}
