/*
 * Sends analytics events to the current API server, keeps a local backlog of events that failed to
 * send, and checks whether that server answers at all. Each send first notifies the callback on
 * the main thread. It then posts the new event together with any stored failures and reports the
 * outcome to the priority queue. A process-wide flag is held from reading the backlog until the
 * response or exception is handled, so only one send at a time picks up stored failures; other
 * sends post just their own event.
 */
package com.lanrinor.sdk.analytics

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.model.AnalyticEvent
import com.lanrinor.sdk.persistence.PersistenceUtility
import com.lanrinor.sdk.view.PolarCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import com.lanrinor.sdk.client.TBLog

class PolarAnalyticsRepository(
    private val cb: PolarCallback?,
    private val persistenceUtility: PersistenceUtility,
    private val apiServicePriorityQueue: ApiServicePriorityQueue
): AnalyticsRepository {
    /**
     * Returns the stored failures only to the caller that flips the shared flag from false to
     * true. While another send holds the flag, this returns an empty list, so the same backlog is
     * not posted twice at once. The caller must release the flag afterwards.
     */
    private fun getFailedAnalytics(): List<AnalyticEvent> {
        if (!lockRefreshToken.compareAndSet(false, true)) {
            return emptyList()
        }

        return persistenceUtility.failedAnalytics
    }

    override suspend fun internetCheck(): Boolean {
        var attemptCount = 0

        // The server is read once, so every attempt probes the same one.
        val apiService = apiServicePriorityQueue.currentApiService
        while (attemptCount < MAX_INTERNET_ATTEMPTS) {
            if (isInternetReachable(apiService)) {
                return true
            } else {
                // With 3 attempts and a 1000 ms wait after each miss, an unreachable server yields
                // false after about 3 seconds.
                delay(INTERNET_RETRY_DELAY)
                attemptCount++
            }
        }
        return false
    }

    /** Tries to send request to the server to check if the user is connected to the internet.
     * Any response from the server indicates that the user is connected to the internet.
     */
    private suspend fun isInternetReachable(apiService: ApiService?): Boolean {
        return try {
            val url = apiService!!.url + "status"
            val response = apiService.polarbearApi.status(url)
            val code = response.code()
            // Any HTTP status, even 500, counts as reachable; only an exception, including one
            // from a null service, gives false.
            code in 100..599
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun sendAnalyticsEvent(analyticEvent: AnalyticEvent) {
        // The callback fires on the main thread before the upload, whatever the upload's result.
        withContext(Dispatchers.Main) {
            cb?.onAnalyticsSent(analyticEvent)
        }

        val currentApiService = apiServicePriorityQueue.currentApiService.also { apiService ->
            val analyticsList = mutableListOf(analyticEvent)

            // Adds the failed analytics events saved by earlier attempts.
            analyticsList.addAll(getFailedAnalytics())

            // A single-emission flow lets the catch below handle exceptions from the network call
            // as well as from the response handling.
            flow {
                emit(apiService.polarbearApi.sendConnectionAnalytics(
                        url = apiService.url + "upload/analytics",
                        data = analyticsList as ArrayList<AnalyticEvent>
                    )
                )
            }.onEach { response ->
                if (response.isSuccessful) {
                    TBLog.d(TAG, "Analytics sent successfully: $analyticEvent")
                    apiServicePriorityQueue.requestSucceeded(apiService.name)
                    // On success the whole stored backlog is cleared, since it was just sent along
                    // with the new event.
                    persistenceUtility.deleteAllFailedAnalytics()
                    lockRefreshToken.set(false)

                } else {
                    TBLog.d(TAG, "Sending analytics failed to send!")
                    // Only a non-successful response is reported to the queue as a failure; the
                    // catch branch stores the event without reporting.
                    apiServicePriorityQueue.requestFailed(apiService.name)
                    // Saves the AnalyticEvent if it fails to be sent.
                    persistenceUtility.storeFailedAnalyticsEvents(listOf(analyticEvent))
                    lockRefreshToken.set(false)
                }
            }.catch { exception ->
                TBLog.d(TAG, "Sending analytics failed with an exception: : ${exception.message}")
                persistenceUtility.storeFailedAnalyticsEvents(listOf(analyticEvent))
                // The flag is released in every outcome, so a later send can pick up the backlog.
                lockRefreshToken.set(false)
            }.collect()
        }
    }

    companion object {
        private const val MAX_INTERNET_ATTEMPTS = 3
        private const val INTERNET_RETRY_DELAY = 1000L
        /**
         * As a companion-object field, this flag is shared by every repository instance in the
         * process.
         */
        private val lockRefreshToken = AtomicBoolean(false)

        private const val TAG = "PolarAnalyticsRepository"
    }
}
