package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the field names from the annotations, so Kotlin property names can change freely. By
 * default Gson omits null fields, so an unknown deviceLocation is left out of the JSON.
 */
class PingRequest(
    /** Version of the current schema  */
    @field:SerializedName("schema_version")
    val schemaVersion: String? = "1.0",

    /** The session ID this ping belongs to.  */
    @field:SerializedName("session_id") val sessionId: String,

    /** An ID associated with this event.  */
    @field:SerializedName("event_id") val eventId: String,

    /** The device's country, if known.  */
    @field:SerializedName("device_location") val deviceLocation: String? = null,

    /** Device's locale  */
    @field:SerializedName("locale") val locale: String,

    /** The event type, "ping" by default  */
    @field:SerializedName("event_type") val eventType: String? = "ping",

    /** The kind of ping being sent.  */
    @field:SerializedName("ping_type") val pingType: String
)
