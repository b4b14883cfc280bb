/*
 * Builds the data-usage request flow for one API service, retrying up to numRetries times while
 * shouldRetryRequest allows.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retry

/**
 * When retries stop, the service is marked failed, only an ApiError is tagged DATA_USAGE_EXTENDED,
 * and the error goes to cb.
 */
internal fun PolarbearVpnClient.fetchDataUsageFlow(
    apiService: ApiService,
    cb: PolarCallback
): Flow<DataUsageResponse> =
    dataUsageRequest(apiService)
        .retry(numRetries.toLong()) { shouldRetryRequest(it) }
        .catch { e ->
            apiServicePriorityQueue.requestFailed(apiService.name)
            (e as? ApiError)?.duringClientCall = ClientCall.DATA_USAGE_EXTENDED
            dispatchError(e, cb)
        }
