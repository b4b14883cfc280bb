/*
 * Records the service's success and stores the data-usage response, then returns a cold flow that
 * fetches user info from the same service with the same retry and error handling.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.error.ApiError
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.model.UserInfo
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun PolarbearVpnClient.fetchUserInfoFlow(
    apiService: ApiService,
    dataUsage: Ref.ObjectRef<DataUsageResponse?>,
    cb: PolarCallback,
    response: DataUsageResponse
): Flow<UserInfo> {
    apiServicePriorityQueue.requestSucceeded(apiService.name)
    // The Ref is written on Main before the flow is returned, so it is set even if the flow is
    // never collected.
    withContext(Dispatchers.Main) { dataUsage.element = response }
    return flow {
        val api = apiService.polarbearApi
        emit(api.getUser(apiService.url + "user"))
    }
        .retry(numRetries.toLong()) { shouldRetryRequest(it) }
        .catch { e ->
            (e as? ApiError)?.duringClientCall = ClientCall.USER_INFO
            dispatchError(e, cb)
        }
}
