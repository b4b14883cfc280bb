/*
 * Async action whose run executes the inherited run first, then writes a debug line through
 * EventBusDebugLog; completed defaults to null.
 */
package com.android.mcafee.eventsbus.actions

import androidx.annotation.Keep
import com.android.mcafee.eventsbus.Event
import com.android.mcafee.fw.eventbus.debug.EventBusDebugLog
import eventbus.ActionASync

@Keep
open class ActionBackgroundRun : ActionASync {
    constructor(event: Event, completed : ((Event) -> Unit)? = null) : super(event, completed)

    override fun run() {
        // If the inherited run throws, the debug line is never written.
        super.run()
        EventBusDebugLog.d("ActionBackground", "Called backgorund async action run")
    }
}
