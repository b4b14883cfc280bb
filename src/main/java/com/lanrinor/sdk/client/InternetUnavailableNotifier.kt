/*
 * Invoking it reports unavailability by calling the callback with false.
 */
package com.lanrinor.sdk.client

internal class InternetUnavailableNotifier(
    private val callback: (isAvailable: Boolean) -> Unit,
) {
    operator fun invoke() {
        callback(false)
    }
}
