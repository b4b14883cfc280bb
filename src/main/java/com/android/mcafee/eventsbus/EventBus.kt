/*
 * Holds one EventChannel that starts listening on the background dispatch config when the bus is
 * created; post sends into it and subscribe registers callbacks.
 */
package com.android.mcafee.eventsbus

import channel.EventChannel
import dispatch.DispatchConfig
import notification.ResultCallback
import notification.Subscription

class EventBus<T : Command> {
    val queue = EventChannel<T>().also {

        it.startListening(DispatchConfig.BACKGROUND.toReactiveBusConfig())
    }

    fun post(event: T) {
        queue.send(event)
    }

    fun subscribe(
        event: Command,
        block: ResultCallback,
        once: Boolean
    ): Subscription {
        return queue.subscribe(event, once, block)
    }

    companion object {
        /**
         * Shared bus typed to Event, used by Command.
         */
        val instance = EventBus<Event>()
    }
}
