/*
 * Flow body for the certificate request: it requests openvpn/ca-bundle under the service's base
 * URL and emits the raw response unchanged.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class OpenvpnCertFetcher(
    private val apiService: ApiService,
) : suspend (FlowCollector<Response<ResponseBody>>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Response<ResponseBody>>) {
        // The URL is joined with no separator, so apiService.url must end in a slash.
        collector.emit(
            apiService.polarbearApi
                .getOpenvpnCert("${apiService.url}openvpn/ca-bundle")
        )
    }

}
