/*
 * Base type for messages sent over the shared EventBus: publish posts on the calling thread or
 * through the thread pool, and subscribe registers a ResultCallback for a command through the bus.
 * run subscribes to a result event before publishing, so the reply handler is registered first.
 * Priority ranks events, and a plain command converts to a Notification named after its class.
 */
package com.android.mcafee.eventsbus

import notification.Notification
import notification.ResultCallback
import notification.Subscription
import org.json.JSONException
import result.BaseResult
import threading.ThreadPool

open class Command {
    enum class Priority {
        LOWEST,    // 0
        LOW,
        BAKGROUND,
        DEFAULT,
        HIGH,
        HIGHEST;

        companion object {
            /**
             * Maps a stored ordinal back to its constant, e.g. 4 gives HIGH; out-of-range values
             * such as -1 or 9 fall back to DEFAULT.
             */
            fun fromOrdinal(ordinal: Int): Priority {
                for (t in Priority.values()) {
                    if (t.ordinal == ordinal) return t
                }
                return DEFAULT
            }
        }
    }

    private var mNotification: Notification? = null

    companion object Factory {
        fun <T : Command> subscribe(
            event: T,
            block: ResultCallback,
            once: Boolean = true
        ): Subscription {
            return EventBus.instance.subscribe(event, block, once)
        }
    }

    private fun internalPublish() {
        // The bus only accepts Event, so publishing a Command that is not an Event throws
        // ClassCastException.
        EventBus.instance.post(this as Event)
    }

    fun publish(postingStyle: NotificationQueue.PostingStyle = NotificationQueue.PostingStyle.NOW) {
        // Any style other than NOW goes to the thread pool, so ASYNC returns before the post
        // happens.
        if (NotificationQueue.PostingStyle.NOW != postingStyle) {
            ThreadPool.instance.pool.submit(Runnable { this.internalPublish() })
        } else {
            internalPublish()
        }
    }

    fun toStringId() : String = this::class.simpleName.toString()

    @Throws(JSONException::class)
    open fun toNotification() : Notification = Notification(toStringId())

    fun subscribe(block: ResultCallback, once: Boolean = true)
            : Subscription {
        return Factory.subscribe(this, block, once)
    }

    open fun <ResultEvent : BaseResult> run(
        result: ResultEvent,
        resultBlock: ResultCallback
    ) {
        val wrapper = ResultCallbackWrapper(resultBlock)
        // Uses the default once = true, so the wrapper handles a single result; subscribing before
        // publishing keeps a fast result from arriving unobserved.
        Factory.subscribe(result, wrapper)
        this.publish(NotificationQueue.PostingStyle.NOW)
    }

    class ResultCallbackWrapper(val resultBlock: ResultCallback) :
            ResultCallback
}
