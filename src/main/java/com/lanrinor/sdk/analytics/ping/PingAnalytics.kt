/*
 * Pings each API route that the connection spec enables, and only when the VPN is disconnected.
 * runTest builds one PingRequest per route and passes it to ping, together with the queue name for
 * that route. Each request carries the AnalyticsSession session id, a fresh UUID, the default
 * locale's display name and a route label. The base route is pinged first, then the fallback
 * gateways, ECH, ssocks and QUIC, each awaited before the next. Implementations supply ping.
 */
package com.lanrinor.sdk.analytics.ping

import com.lanrinor.sdk.analytics.AnalyticsSession
import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.model.PingRequest
import com.lanrinor.sdk.model.VpnConnectionSpec
import java.util.Locale
import java.util.UUID

interface PingAnalytics {

    /**
     * Nothing runs when vpnDisconnected is false; for example, with useFallbackApi and useQuic
     * true, four pings run: BASE_API, US_GATEWAY_API, FR_GATEWAY_API, QUIC_API.
     */
    suspend fun runTest(vpnDisconnected: Boolean, apiServicePriorityQueue: ApiServicePriorityQueue, connectionSpec: VpnConnectionSpec) {
        if (vpnDisconnected) {
            // Computed once per run and reused in every request.
            val locale = Locale.getDefault().displayName
            // Each request gets its own random UUID, so no two pings in a run share it.
            ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "api"), apiServicePriorityQueue, "BASE_API")
            if (connectionSpec.useFallbackApi) {
                ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "us-gateway"), apiServicePriorityQueue, "US_GATEWAY_API")
                ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "fr-gateway"), apiServicePriorityQueue, "FR_GATEWAY_API")
            }
            if (connectionSpec.useEch) {
                ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "ech"), apiServicePriorityQueue, "ECH_API")
            }
            if (connectionSpec.useSsocks) {
                ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "ssocks"), apiServicePriorityQueue, "SSOCKS_API")
            }
            if (connectionSpec.useQuic) {
                ping(PingRequest(null, AnalyticsSession.sessionId, UUID.randomUUID().toString(), null, locale, null, "quic"), apiServicePriorityQueue, "QUIC_API")
            }
        }
    }

    /**
     * apiName selects the queue entry to ping.
     */
    suspend fun ping(pingRequest: PingRequest, apiServicePriorityQueue: ApiServicePriorityQueue, apiName: String)
}
