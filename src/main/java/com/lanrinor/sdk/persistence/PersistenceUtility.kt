/*
 * Saves analytic events that could not be handled to the local Room database as JSON rows, and
 * reads them back as typed objects. Storing serializes each event with Gson and keys it by its
 * hashCode. Reading parses each row's event_type field to choose ConnectionAnalyticEvent,
 * RatingAnalyticEvent or the base AnalyticEvent class before Gson decodes the row. Every operation
 * goes through the shared PolarBearDatabase instance and runs its DAO call on the calling thread.
 */
package com.lanrinor.sdk.persistence

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.model.AnalyticEvent
import com.lanrinor.sdk.model.AnalyticEventType
import com.lanrinor.sdk.model.ConnectionAnalyticEvent
import com.lanrinor.sdk.model.RatingAnalyticEvent
import com.lanrinor.sdk.persistence.entity.FailedAnalyticsEvent
import org.json.JSONObject

/**
 * Internal class to handle database operations to be performed when some class needs to store values.
 *
 * @hide
 */
class PersistenceUtility(val context: Context) {

    /**
     * Created on first use and reused for both serializing and parsing.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * Removes all stored failed analytic events.
     */
    @SuppressLint("CheckResult")
    fun deleteAllFailedAnalytics() {
        PolarBearDatabase.getInstance(context).failedAnalyticsEventDao().deleteAll()
    }

    /**
     * Gets a list of all failed analytics events.
     *
     * @return List of AnalyticEvent items
     */
    val failedAnalytics: List<AnalyticEvent>
        get() {
            val items = PolarBearDatabase.getInstance(context).failedAnalyticsEventDao().getAll()
            val events: MutableList<AnalyticEvent> = ArrayList(items.size)

            for (item in items) {
                // A row whose JSON lacks event_type makes getString throw JSONException, which
                // ends the whole read rather than skipping that row.
                val jsonObject = JSONObject(item.value)
                val tempString = jsonObject.getString("event_type")
                var event: AnalyticEvent
                event = if (tempString == AnalyticEventType.CONNECT.eventTypeString) {
                    gson.fromJson(
                        item.value,
                        ConnectionAnalyticEvent::class.java
                    )
                } else {
                    if (tempString == AnalyticEventType.RATING.eventTypeString) {
                        gson.fromJson(
                            item.value,
                            RatingAnalyticEvent::class.java
                        )
                    } else {
                        TBLog.e(
                            TAG,
                            "Found an AnalyticEvent that neither a connect or rating event_id"
                        )
                        // Unknown types are logged and still decoded into the base AnalyticEvent
                        // type, so they stay in the returned list.
                        gson.fromJson(item.value, AnalyticEvent::class.java)
                    }
                }
                events.add(event)
            }

            return events
        }

    /**
     * Add a list of new AnalyticEvent items to the database for later retrieval.
     *
     * @param analyticEvents List of AnalyticEvent items
     */
    @SuppressLint("CheckResult")
    fun storeFailedAnalyticsEvents(analyticEvents: List<AnalyticEvent>) {
        val analyticsEvents: MutableList<FailedAnalyticsEvent> = ArrayList(analyticEvents.size)

        for (ae in analyticEvents) {
            // The key is the event's hashCode, so events with equal hash codes get the same
            // primary key; under the DAO's REPLACE strategy only the last one written is kept.
            analyticsEvents.add(FailedAnalyticsEvent(ae.hashCode(), gson.toJson(ae)))
        }

        PolarBearDatabase.getInstance(context).failedAnalyticsEventDao().insertAll(analyticsEvents)
    }

    companion object {

        private const val TAG = "PersistenceUtility"
    }
}
