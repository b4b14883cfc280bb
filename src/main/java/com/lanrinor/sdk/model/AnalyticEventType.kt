/*
 * Analytics event kinds, each paired with the string written as its type.
 */
package com.lanrinor.sdk.model

enum class AnalyticEventType(val eventTypeString: String) {
    RATING("rating"),
    CONNECT("connect")
}
