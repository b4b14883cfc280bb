/*
 * Exposes the client's retry decision by delegating unchanged to shouldRetryRequest.
 */
package com.lanrinor.sdk.client

fun PolarbearVpnClient.shouldRetryError(e: Throwable): Boolean {
    return shouldRetryRequest(e)
}
