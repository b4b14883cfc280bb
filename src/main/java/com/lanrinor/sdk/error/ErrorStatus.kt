/*
 * Maps a numeric response code to one of a fixed set of error categories.
 */
package com.lanrinor.sdk.error

enum class ErrorStatus {
    INVALID,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    BRIDGE_SERVER_UNAVAILABLE,
    RATE_LIMITED,
    SERVER_ERROR,
    UNAVAILABLE,
    UNEXPECTED,
    GENERIC;

    companion object {
        @JvmStatic
        fun from(responseCode: Int): ErrorStatus {
            return when (responseCode) {
                400 -> INVALID
                401 -> UNAUTHORIZED
                403 -> FORBIDDEN
                404 -> NOT_FOUND
                424 -> BRIDGE_SERVER_UNAVAILABLE
                429 -> RATE_LIMITED
                500 -> SERVER_ERROR
                503 -> UNAVAILABLE
                // These codes are matched before the range below, so 525 to 527 give UNEXPECTED
                // rather than GENERIC; for example 502 falls through to GENERIC, while 600 or 0
                // gives UNEXPECTED.
                525, 526, 527 -> UNEXPECTED
                in 200..599 -> GENERIC
                else -> UNEXPECTED
            }
        }
    }
}
