/*
 * Event is the publishable Command, carrying a priority, a delay and a key-value data map, and it
 * round-trips through JSON. serialize writes the priority as its ordinal, the delay, and each
 * supported data entry as a single-key object in an array, and deserialize reads the same layout
 * back. Events compare only by priority, and toNotification wraps the event itself rather than
 * just its class name.
 */
package com.android.mcafee.eventsbus

import notification.Notification
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class Event constructor() : Command(), Comparable<Event> {

    private val _data: MutableMap<String, Any?> = mutableMapOf()
    var priority: Priority = Priority.DEFAULT
    // time in milliseconds
    var delayedInMillis: Long = 0

    constructor(
            aPriority: Priority,
            aDelayedInMillis: Long = 0,
            aData: Map<String, Any?>
    ) : this() {
        priority = aPriority
        delayedInMillis = aDelayedInMillis
        _data.putAll(aData)
    }

    /**
     * Returns the backing map itself, so callers change the event's data directly.
     */
    val data: MutableMap<String, Any?>
        get() = _data

    /**
     * Compares by Priority ordinal only, e.g. LOW against HIGH gives -1; delay and data are
     * ignored, so two events with the same priority compare as 0.
     */
    override fun compareTo(other: Event): Int {
        if (this.priority == other.priority) {
            return 0
        } else if (this.priority < other.priority) {
            return -1
        }
        return 1
    }

    private fun initializeDataArray(jsonArray: JSONArray) {
        val count = jsonArray.length()
        for (i in 0 until count) {
            // Each array element must be a JSONObject or the cast throws ClassCastException; every
            // key of each object is copied, and a key repeated in a later object overwrites the
            // earlier value.
            val jsonObj = jsonArray.get(i) as JSONObject
            val keysItr: Iterator<String> = jsonObj.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                val value = jsonObj.get(key)
                data.put(key, value)
            }
        }
    }

    /**
     * Null and any other type, such as a nested map or list, fail every check and are skipped by
     * serialize.
     */
    private fun isTypeSupported(value: Any?): Boolean {
        return value is String ||
                value is Int ||
                value is Long ||
                value is Byte ||
                value is Char ||
                value is Boolean ||
                value is Double ||
                value is Float
    }

    @Throws(JSONException::class)
    open fun deserialize(jsonObj: JSONObject) {
        // Each getter throws JSONException when its key is missing; parsed entries are merged into
        // the existing data, which is not cleared first.
        val ordinal = jsonObj.getInt(PRIORITY)
        priority = Priority.fromOrdinal(ordinal)
        delayedInMillis = jsonObj.getLong(DELAYED_IN_MILLIS)
        val jsonArray = jsonObj.getJSONArray(DATA)
        initializeDataArray(jsonArray)
    }

    fun getPropValueOfObject(): Map<String, Any?> {
        // Builds a shallow HashMap copy, so later changes to data do not show in the returned map.
        val propertiesData = HashMap<String, Any?>()
        for ((key, value) in data) {
            propertiesData[key] = value
        }
        return propertiesData
    }

    @Throws(JSONException::class)
    open fun serialize(jsonObj: JSONObject) {
        jsonObj.put(PRIORITY, priority.ordinal)
        jsonObj.put(DELAYED_IN_MILLIS, delayedInMillis)
        val jsonArray = JSONArray()
        for ((key, value) in data) {
            // E.g. data of a to 1 and b to a list serializes as data [{"a":1}], with b dropped.
            if (isTypeSupported(value) == false) continue
            val jsonData = JSONObject()
            jsonData.put(key, value)
            jsonArray.put(jsonData)
        }
        jsonObj.put(DATA, jsonArray)
    }

    companion object {
        private const val PRIORITY = "priority"
        private const val DELAYED_IN_MILLIS = "delay"
        private const val DATA = "data"
    }

    @Throws(JSONException::class)
    override fun toNotification(): Notification {
        return Notification(this)
    }


}
