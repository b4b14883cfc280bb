/*
 * Authenticates the partner token against the current API service, retrying rejected requests,
 * then reports the outcome to analytics, the service queue and the callback. The service is read
 * once, so every retry targets the same one. Success marks the client authenticated and calls back
 * on the main thread.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.model.PolarJsonToken
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry

suspend fun PolarbearVpnClient.runAuthentication(token: String, cb: PolarCallback){

    val polarToken = PolarJsonToken(token, partnerName)

    PolarAnalyticsController.endOfSdkStep()

    val currentApiService = apiServicePriorityQueue.currentApiService

    flow { emit(with(currentApiService) {
        val url = url + "auth"
        polarbearApi.authenticate(url, polarToken)
    }) }
            .retry(numRetries.toLong()) { shouldRetryRequest(it) }
            .catch {
                // Reached once retries run out or shouldRetryRequest declines the error; the
                // service is then marked failed.
                PolarAnalyticsController.endOfAPIStep(false, currentApiService.ghostbearTech)
                apiServicePriorityQueue.requestFailed(currentApiService.name)
                PolarAnalyticsController.errorOccurred(it)
                dispatchError(it, cb)
            }
            .collect {
                PolarAnalyticsController.endOfAPIStep(true, currentApiService.ghostbearTech)
                apiServicePriorityQueue.requestSucceeded(currentApiService.name)
                isAuthenticated = true
                withContext(Dispatchers.Main) { cb.onAuthSuccess() }
            }
}
