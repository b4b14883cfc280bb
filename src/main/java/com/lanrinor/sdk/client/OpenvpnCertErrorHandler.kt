/*
 * Acts as the catch handler for the certificate flow: any error is recorded as a failure of this
 * API service in the client's priority queue, and nothing is emitted in its place.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class OpenvpnCertErrorHandler(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
) : suspend (FlowCollector<Response<ResponseBody>>, Throwable) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Response<ResponseBody>>,
        e: Throwable,
    ) {
        client.apiServicePriorityQueue.requestFailed(apiService.name)
    }

}
