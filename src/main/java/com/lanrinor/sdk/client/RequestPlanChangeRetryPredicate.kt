/*
 * Hands the retry decision for a failed plan-change request to the client.
 */
package com.lanrinor.sdk.client

internal class RequestPlanChangeRetryPredicate(
    private val client: PolarbearVpnClient
) {
    suspend operator fun invoke(
        e: Throwable,
    ) = client.shouldRetryRequest(e)
}
