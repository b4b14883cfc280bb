package com.lanrinor.sdk.analytics

import com.lanrinor.sdk.model.AnalyticEvent

/**
 * The AnalyticsRepository fulfills API requirements
 */
interface AnalyticsRepository {
    /**
     * Will determine if the user is not offline
     * @return TRUE if the user is online, FALSE if user is offline
     */
    suspend fun internetCheck(): Boolean
    /**
     * Analytics event is sent based on the subtype given
     * @param analyticEvent is a base event which could fulfill different post requests
     */
    suspend fun sendAnalyticsEvent(analyticEvent: AnalyticEvent)
}
