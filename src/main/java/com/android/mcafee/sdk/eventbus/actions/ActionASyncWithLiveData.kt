/*
 * Async action built from an EventWithLiveData; it copies the event's r_2 into a private field at
 * construction and exposes it read-only through liveData.
 */
package com.android.mcafee.sdk.eventbus.actions

import androidx.annotation.Keep
import com.android.mcafee.eventsbus.events.android.EventWithLiveData
import eventbus.ActionASync

@Keep
open class ActionASyncWithLiveData(eventWithLiveData: EventWithLiveData) :
    ActionASync(eventWithLiveData) {
    private val _liveData = eventWithLiveData.liveData
    val liveData get() = _liveData
}
