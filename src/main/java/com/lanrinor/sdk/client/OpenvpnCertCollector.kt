/*
 * Handles a certificate response by marking the API service as succeeded, saving the body text as
 * the connection certificate, and then starting the VPN.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class OpenvpnCertCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val cb: PolarCallback
) : FlowCollector<Response<ResponseBody>> {

    override suspend fun emit(value: Response<ResponseBody>) {
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        // A null body stores an empty string.
        client.connectionSpec.cert = value.body()?.string() ?: ""
        client.startVpn(apiService, cb)
    }

}
