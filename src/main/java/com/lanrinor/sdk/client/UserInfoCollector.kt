/*
 * Collects user info by recording the service's success in the priority queue, storing any VPN
 * token as the client's credential, and then delivering the info to the callback on the main
 * dispatcher.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.UserInfo
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class UserInfoCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        value
                .vpnToken
                ?.also {
                    client.credential.set(it)
                }

        // The credential is set before the switch, so the callback runs with it already updated.
        withContext(Dispatchers.Main) {
            cb.onUserInfo(value)
        }
    }
}
