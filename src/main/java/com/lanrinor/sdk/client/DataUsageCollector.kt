/*
 * Handles a user-info result by marking the API service as succeeded, storing any VPN token as the
 * client credential, recording the user info in a shared reference and, once a data-usage response
 * is also held, reporting the combined model to the callback on the main dispatcher.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.DataUsageExtendedModel
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.model.UserInfo
import com.lanrinor.sdk.model.toModel
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal class DataUsageCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val dataUsage: Ref.ObjectRef<DataUsageResponse?>,
    private val userInfo: Ref.ObjectRef<UserInfo?>,
    private val cb: PolarCallback
) : FlowCollector<UserInfo> {

    override suspend fun emit(value: UserInfo) {
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)

        // A null vpnToken leaves the existing credential unchanged.
        value.vpnToken?.apply { client.credential.set(this) }

        // This is set before the null check below, so only an empty data-usage slot can cause the
        // early return.
        withContext(Dispatchers.Main) { userInfo.element = value }

        // The combined model is reported only once both responses have arrived
        if (dataUsage.element == null || userInfo.element == null) return

        withContext(Dispatchers.Main) {
            cb.onDataUsageExtendedModel(
                DataUsageExtendedModel().toModel(
                    dataUsage.element!!,
                    userInfo.element!!
                )
            )
        }
    }

}
