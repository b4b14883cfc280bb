/*
 * Sends a rating analytics event on the IO dispatcher, building a new PolarAnalyticsRepository for
 * each call from the callback, the client's persistence utility and its API priority queue, and
 * suspends the caller until it returns.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.analytics.PolarAnalyticsController
import com.lanrinor.sdk.analytics.PolarAnalyticsRepository
import com.lanrinor.sdk.model.RatingAnalyticEvent
import com.lanrinor.sdk.view.PolarCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PolarbearVpnClient.sendRatingAnalyticEvent(
  cb: PolarCallback,
  ratingAnalyticEvent: RatingAnalyticEvent
) {
  withContext(Dispatchers.IO) {
    PolarAnalyticsController.sendRatingAnalyticEvent(
      PolarAnalyticsRepository(cb, persistenceUtility, apiServicePriorityQueue),
      ratingAnalyticEvent
    )
  }
}
