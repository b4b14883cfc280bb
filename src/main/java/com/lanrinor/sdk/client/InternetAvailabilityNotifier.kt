/*
 * Invoking it passes the stored availability flag to the stored callback.
 */
package com.lanrinor.sdk.client

internal class InternetAvailabilityNotifier(
    private val callback: (isAvailable: Boolean) -> Unit,
    private val isAvailable: Boolean
) {
    operator fun invoke() {
        callback(isAvailable)
    }
}
