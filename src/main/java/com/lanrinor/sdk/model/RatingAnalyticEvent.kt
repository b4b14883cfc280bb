/*
 * Holds a rating, its reason and a free-text comment as an analytic event for Gson, with the event
 * type fixed to the RATING type string and an initially empty event ID.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

data class RatingAnalyticEvent (

        @field:SerializedName("rating")
        var rating: String = "",
        @field:SerializedName("rating_reason")
        var ratingReason: String = "",
        @field:SerializedName("rating_comment")
        var ratingComment: String = ""
) : AnalyticEvent() {

    @field:SerializedName("event_id")
    override var eventId: String = ""
    @field:SerializedName("event_type")
    override var eventType: String = AnalyticEventType.RATING.eventTypeString


}
