package com.lanrinor.sdk.error

/**
 * An API answer outside 2xx; status is its HTTP code.
 */
class PolarbearApiError(message: String, status: Int) : ApiError(message, status)
