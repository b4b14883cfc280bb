/*
 * Retry predicate for the certificate flow that defers to the client's shouldRetryRequest.
 */
package com.lanrinor.sdk.client

internal class OpenvpnCertRetryPredicate(private val client: PolarbearVpnClient) :
    suspend (Throwable) -> Boolean {

    override suspend fun invoke(e: Throwable): Boolean = client.shouldRetryRequest(e)

}
