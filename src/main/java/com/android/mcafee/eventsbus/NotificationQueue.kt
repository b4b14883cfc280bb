package com.android.mcafee.eventsbus

/**
 * Post async or blocking
 */
class NotificationQueue {
    /**
     * Command posts NOW on the caller's thread and hands any other style to the thread pool.
     */
    enum class PostingStyle {
        NOW,
        ASYNC
    }
}
