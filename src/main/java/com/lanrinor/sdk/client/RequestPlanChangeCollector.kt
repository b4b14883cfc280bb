/*
 * Acts as the collector for a plan-change request: each emitted response body triggers the
 * callback on the main dispatcher, and the body itself is not read.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

internal class RequestPlanChangeCollector(private val cb: PolarCallback) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        withContext(Dispatchers.Main) {
            cb.onPlanChangeRequested()
        }
    }
}
