/*
 * Builds a connect analytics event that Gson writes under the snake_case keys given below. Steps
 * are appended with addStep, which numbers them from 1 and adds each step's time to the total.
 * finalize then sets the result and checks it against the schema. Problems are returned as
 * PolarAnalyticsStatus values rather than thrown.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus
import java.math.BigDecimal

data class ConnectionAnalyticEvent(
  @SerializedName("session_id") var sessionId: String,
  @SerializedName("event_id") override var eventId: String,
  @SerializedName("client_values") var clientValues: Map<String, *>? = mapOf<String, Any>()
) : AnalyticEvent() {
  companion object {
    const val SUCCESS = "success"
    const val FAILURE = "failure"
  }

  @SerializedName("schema_version") val schemaVersion: String = "2.1"
  @SerializedName("event_type") override var eventType: String = AnalyticEventType.CONNECT.eventTypeString
  @SerializedName("connecting_from") var connectingFrom: String? = null
  @SerializedName("connecting_to") var connectingTo: String? = null
  @SerializedName("auto") var auto: Boolean = false
  @SerializedName("result") var result: String? = null
  @SerializedName("connected_protocol") var connectedProtocol: String = "openvpn"
  @SerializedName("reconnect") var reconnect: Boolean = false
  @SerializedName("network_type") var networkType: String = "unknown"
  @SerializedName("steps") val steps: MutableList<ConnectionAnalyticEventStep> = mutableListOf()
  /**
   * Running sum of the step times; only addStep changes it.
   */
  @SerializedName("time") var time: BigDecimal = BigDecimal(0)
    private set

  private fun validateEventSchemaRequirements(): PolarAnalyticsStatus {
    // Called only from finalize, which always sets one of these two constants first.
    return if (result != SUCCESS && result != FAILURE) {
      PolarAnalyticsStatus.MalformedConnectionAnalyticEvent(
        "result field is using an invalid option. The result field must be either success or failure"
      )
    } else {
      PolarAnalyticsStatus.Ok()
    }
  }

  fun addStep(step: ConnectionAnalyticEventStep): PolarAnalyticsStatus {
    // A step without a time is refused before anything changes, so the total time and the step
    // order stay as they were.
    if (step.time == null) return PolarAnalyticsStatus.PolarAnalyticControllerTimerNotInitialized()
    // A client step is accepted only as the first step; once any step is stored it is refused.
    if (step is ConnectionAnalyticEventStep.ClientStep && steps.size > 0) return PolarAnalyticsStatus.ClientStepAddedLate()
    time += step.time!!
    // Order is 1-based: with two steps already stored, the new step gets 3.
    step.order = steps.size + 1
    steps.add(step)
    return PolarAnalyticsStatus.Ok()
  }

  fun finalize(successful: Boolean): PolarAnalyticsStatus {
    result = when (successful) {
      true -> SUCCESS
      false -> FAILURE
    }
    return validateEventSchemaRequirements()
  }

  override fun toString(): String {
    return "ConnectionAnalyticEvent(sessionId='$sessionId', eventId='$eventId', clientValues=$clientValues, " +
      "schemaVersion='$schemaVersion', eventType='$eventType', connectingFrom=$connectingFrom, " +
      "connectingTo=$connectingTo, auto=$auto, result=$result, connectedProtocol='$connectedProtocol', " +
      "reconnect=$reconnect, networkType='$networkType', steps=$steps, time=$time)"
  }
}
