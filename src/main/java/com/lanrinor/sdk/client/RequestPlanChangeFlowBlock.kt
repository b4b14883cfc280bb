/*
 * Makes the plan-change API call by appending "planchange" to the base URL and emits the response
 * body to the collector.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class RequestPlanChangeFlowBlock(
    private val apiService: ApiService,
) {
    suspend operator fun invoke(
        collector: FlowCollector<ResponseBody>
    ) {
        collector.emit(apiService.polarbearApi.planChange(apiService.url + "planchange"))
    }
}
