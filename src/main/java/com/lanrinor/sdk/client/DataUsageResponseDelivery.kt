package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.CoroutineScope

/**
 * A suspending lambda that passes [response] to the [cb] callback.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class DataUsageResponseDelivery(
    private val cb: PolarCallback,
    private val response: DataUsageResponse
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope receiver is ignored; the thread comes only from the withContext call that runs
     * this.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        cb.onDataUsageResponse(response)
    }
}
