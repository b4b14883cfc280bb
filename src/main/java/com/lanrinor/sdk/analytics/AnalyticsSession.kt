/*
 * Holds one random UUID string, made once per process, as the session id.
 */
package com.lanrinor.sdk.analytics

import java.util.UUID

object AnalyticsSession {

    @JvmStatic
    val sessionId = UUID.randomUUID().toString()

}
