/*
 * Async action that also holds the Application it was built with, and passes the same callback
 * both to super and to its own completed.
 */
package com.android.mcafee.eventsbus.actions.android

import android.app.Application
import androidx.annotation.Keep
import com.android.mcafee.eventsbus.Event
import eventbus.ActionASync

@Keep
open class AndroidActionASync : ActionASync {
    /**
     * This override stores the callback in this class's own field, and the getter reads that
     * field.
     */
    override val completed: ((Event) -> Unit)?
    val application: Application

    constructor(application: Application, event: Event, completed: ((Event) -> Unit)? = null) : super(event, completed) {
        this.application = application
        this.completed = completed
    }
}
