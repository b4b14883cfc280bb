/*
 * Abstract I/O failure with a numeric status and an optionally attached client call.
 */
package com.lanrinor.sdk.error

import com.lanrinor.sdk.client.ClientCall
import java.io.IOException

abstract class ApiError(message: String, val status: Int) : IOException(message) {
    var duringClientCall: ClientCall? = null
}
