/*
 * Describes one timed stage of a connection attempt, which Gson writes with the keys given below.
 * Each subclass fixes the step name from the companion constants and passes on only the fields
 * that stage reports. The boolean result is transient, so it is not written itself; it appears
 * instead as the step_result string.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

open class ConnectionAnalyticEventStep(
  @SerializedName("name") val name: String,
  @SerializedName("protocol") val protocol: String? = null,
  @SerializedName("obfuscation") val obfuscation: Boolean? = null,
  @SerializedName("tcp_override") val tcpOverride: Boolean? = null,
  @SerializedName("ghostbear_tech") val ghostbearTech: String? = null,
  @SerializedName("step_time") val time: BigDecimal? = null,
  @Transient val result: Boolean? = null
) {
  companion object {
    const val SDK_STEP_NAME = "sdk"
    const val CLIENT_STEP_NAME = "client"
    const val API_STEP_NAME = "api"
    const val USER_AUTHORIZATION_STEP_NAME = "user_authorization"
    const val CONNECTION_STEP_NAME = "connect"
    const val INTERNET_CHECK_STEP_NAME = "internet_check"
  }

  class SdkStep(time: BigDecimal?, success: Boolean) :
    ConnectionAnalyticEventStep(
      name = SDK_STEP_NAME,
      time = time,
      // A result is only recorded when the step failed
      result = if (!success) false else null
    )

  /**
   * The only subclass whose time cannot be null, so addStep never refuses it for a missing time.
   */
  class ClientStep(time: BigDecimal) :
    ConnectionAnalyticEventStep(
      name = CLIENT_STEP_NAME,
      time = time
    )

  class ApiStep(time: BigDecimal?, result: Boolean, ghostbearTech: String) :
    ConnectionAnalyticEventStep(
      name = API_STEP_NAME,
      time = time,
      result = result,
      ghostbearTech = ghostbearTech
    )

  class UserAuthorizationStep(time: BigDecimal?, result: Boolean) :
    ConnectionAnalyticEventStep(
      name = USER_AUTHORIZATION_STEP_NAME,
      time = time,
      result = result
    )

  class ConnectionStep(time: BigDecimal?, result: Boolean, obfuscation: Boolean, vpnProtocol: String) :
    ConnectionAnalyticEventStep(
      name = CONNECTION_STEP_NAME,
      time = time,
      result = result,
      obfuscation = obfuscation,
      protocol = vpnProtocol
    )

  class InternetCheckStep(time: BigDecimal?, result: Boolean) :
    ConnectionAnalyticEventStep(
      name = INTERNET_CHECK_STEP_NAME,
      time = time,
      result = result,
    )

  @SerializedName("step_result")
  var resultString: String? = when (result) {
    true -> ConnectionAnalyticEvent.SUCCESS
    false -> ConnectionAnalyticEvent.FAILURE
    null -> null
  }

  @SerializedName("step_order")
  var order: Int = 1
}
