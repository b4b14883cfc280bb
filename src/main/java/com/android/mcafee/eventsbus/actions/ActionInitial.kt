/*
 * Subclass of ActionBackgroundRun with no added behavior; it passes event and completed straight
 * through.
 */
package com.android.mcafee.eventsbus.actions

import androidx.annotation.Keep
import com.android.mcafee.eventsbus.Event

@Keep
open class ActionInitial : ActionBackgroundRun {
    constructor(event: Event, completed : ((Event) -> Unit)? = null) : super(event, completed)
}
