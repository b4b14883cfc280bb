/*
 * Base for analytics events, each with mutable identifier and type strings.
 */
package com.lanrinor.sdk.model

abstract class AnalyticEvent {
  abstract var eventId: String
  abstract var eventType: String
}
