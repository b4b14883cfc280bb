/*
 * Works like ActionASyncWithLiveData but builds on AndroidActionASync, so it also keeps the
 * Application; it passes no completed callback, so that stays null.
 */
package com.android.mcafee.sdk.eventbus.actions

import android.app.Application
import androidx.annotation.Keep
import com.android.mcafee.eventsbus.actions.android.AndroidActionASync
import com.android.mcafee.eventsbus.events.android.EventWithLiveData

@Keep
open class AndroidActionASyncWithLiveData(
    aApplication: Application,
    eventWithLiveData: EventWithLiveData
) : AndroidActionASync(aApplication, eventWithLiveData) {
    private val _liveData = eventWithLiveData.liveData
    val liveData get() = _liveData
}
