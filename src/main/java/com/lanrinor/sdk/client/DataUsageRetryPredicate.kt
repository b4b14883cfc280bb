package com.lanrinor.sdk.client

/**
 * A suspending lambda that decides whether a failed request should be retried.
 */
internal class DataUsageRetryPredicate(private val client: PolarbearVpnClient) :
    suspend (Throwable) -> Boolean {
    override suspend fun invoke(e: Throwable): Boolean {
        // Delegates fully to the client; keeps no retry count of its own.
        return client.shouldRetryRequest(e)
    }
}
