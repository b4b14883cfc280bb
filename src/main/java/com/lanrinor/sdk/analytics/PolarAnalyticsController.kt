/*
 * Tracks one connection analytics event at a time, times each phase of a connection attempt and
 * sends the finished event through an AnalyticsRepository. A caller starts or soft-starts an
 * event. Each endOf method then laps the shared step timer and appends a step, and a VPN status
 * update or a disconnect finalizes the event. Origin, destination, protocol and client values are
 * cached in fields so that events created later inherit them, and they are also written onto any
 * live event. Finalizing clears the event and the timer but keeps the event's id, so a later
 * rating event can be linked to it.
 */
package com.lanrinor.sdk.analytics

import android.content.Context
import com.lanrinor.pub.aidl.VpnConnectionStatus
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus.ConnectionAnalyticEventNotInitialized
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus.ConnectionAnalyticsIsDisabled
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus.MalformedConnectionAnalyticEvent
import com.lanrinor.sdk.analytics.PolarAnalyticsStatus.Ok
import com.lanrinor.sdk.api.NetworkUtils
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.error.AccountStatusError
import com.lanrinor.sdk.model.ConnectionAnalyticEvent
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.ApiStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.ClientStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.ConnectionStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.InternetCheckStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.SdkStep
import com.lanrinor.sdk.model.ConnectionAnalyticEventStep.UserAuthorizationStep
import com.lanrinor.sdk.model.RatingAnalyticEvent
import com.lanrinor.sdk.model.VpnProtocol
import java.io.IOException
import java.math.BigDecimal
import java.util.Locale
import java.util.UUID

/**
 * This is a controller that will be responsible for the life cycle of ConnectionAnalyticEvent
 */
object PolarAnalyticsController {

    private const val TAG = "PolarAnalyticsController"
    /**
     * Cached so that an event created by createEvent after this value is set still receives it.
     */
    private var cachedConnectingFrom: String? = null
    private var cachedConnectingTp: String? = null
    /**
     * Replaced by startConnection, so the clock passed there governs all later lap times.
     */
    private var analyticsClock: PolarClock = PolarAnalyticsClock()
    /**
     * Only checked when finalizing; while it is false, steps still accumulate but the event is
     * never sent.
     */
    var analyticsEnabled = true
    private var clientValues: Map<String, Any> = emptyMap()
    private var connectionEvent: ConnectionAnalyticEvent? = null
    /**
     * Id of the most recently finalized event, or null if that event was missing. cancelEvent
     * leaves it untouched, so ratings attach to the last finalized attempt.
     */
    private var connectionAnalyticEventId: String? = null
    /**
     * Null means no timer is running, which makes every lap time null until startConnection sets
     * it.
     */
    private var stepStartTime: BigDecimal? = null
    private val sessionId = AnalyticsSession.sessionId
    /**
     * Starts as "openvpn", and setVpnProtocol only ever assigns non-null strings, which the
     * non-null assertion in endOfConnectStep relies on.
     */
    private var cachedConnectedProtocol: String? = "openvpn"

    fun endOfInternetCheckStep(success: Boolean): PolarAnalyticsStatus {
        return validateStateToAddStep(InternetCheckStep(lapTimer(), success))
    }

    fun errorOccurred(throwable: Throwable) {
        // Account status errors and I/O failures are only logged. Any other throwable records a
        // failed SDK step on the current event, if one exists.
        when (throwable) {
            is AccountStatusError, is IOException -> {
                TBLog.e(TAG, "A throwable of type AccountStatusError or IOException was thrown with " +
                        "message: ${throwable.message}. PolarAnalyticsController is taking no action.")
            }
            else -> {
                TBLog.e(TAG, "An unexpected exception was thrown with message: ${throwable.message}. " +
                        "PolarAnalyticsController is adding a failed SDK step to the connection analytic event.")
                endOfSdkStep(false)
            }
        }
    }

    @JvmOverloads
    fun endOfSdkStep(success: Boolean = true): PolarAnalyticsStatus {
        return validateStateToAddStep(SdkStep(lapTimer(), success))
    }

    fun setConnectingFrom(countryCode: String) {
        // Also written to the live event, so a value set in the middle of an attempt is not lost.
        connectionEvent?.let {
            it.connectingFrom = countryCode
        }
        cachedConnectingFrom = countryCode
    }

    fun setConnectingTo(countryCode: String) {
        connectionEvent?.let {
            it.connectingTo = countryCode
        }
        cachedConnectingTp = countryCode
    }

    @JvmOverloads
    fun startConnection(reconnect: Boolean? = null, auto: Boolean? = null, clock: PolarClock = PolarAnalyticsClock()) {
        analyticsClock = clock
        // Reuses an event already made by softStartConnection or an earlier call, so repeated
        // starts keep the same event id and steps.
        connectionEvent = connectionEvent ?: createEvent()
        // Null flags leave the values already on the event unchanged.
        auto?.let { connectionEvent?.auto = it }
        reconnect?.let { connectionEvent?.reconnect = it }
        // Restarting the timer here means the first step's lap time counts from this call.
        startTimers()
    }

    suspend fun disconnect(disconnectFromException: Boolean,
                           repository: AnalyticsRepository) {
        // A disconnect caused by an exception is reported as a failed attempt; an ordinary
        // disconnect discards the event without sending anything.
        if(disconnectFromException) {
            finalizeAndSendConnectionEvent(false, repository)
        }
        else {
            cancelEvent()
        }
    }

    private suspend fun finalizeAndSendConnectionEvent(successful: Boolean,
                                                       analyticsRepository: AnalyticsRepository)
                                                       : PolarAnalyticsStatus {
        // The event is captured before connectionAttemptCompleted clears it, so state resets even
        // when the method returns early below.
        val event = connectionEvent
        connectionAttemptCompleted()
        // Recorded before the null and enabled checks, so a later rating links to this attempt
        // even when nothing is sent.
        connectionAnalyticEventId = event?.eventId
        if(event == null) {
            return MalformedConnectionAnalyticEvent("ConnectionEvent is null!")
        }
        if(!analyticsEnabled) {
            return ConnectionAnalyticsIsDisabled()
        }
        // Only an Ok result from finalize leads to a send; any other status is returned to the
        // caller as it is.
        val finalizeStatus = event.finalize(successful)
        if(finalizeStatus is Ok) {
            analyticsRepository.sendAnalyticsEvent(event)
        }
        return finalizeStatus
    }

    private fun connectionAttemptCompleted() {
        connectionEvent = null
        stepStartTime = null
    }

    /**
     * Returns the seconds since the last lap and restarts the timer at the current uptime. For
     * example, a timer at 10.0 with uptime 12.5 gives 2.5 and moves the timer to 12.5. With no
     * timer running it returns null and changes nothing.
     */
    private fun lapTimer(): BigDecimal? {
        var lapTime: BigDecimal? = null
        stepStartTime?.let {
            lapTime = analyticsClock.uptimeInSeconds().subtract(it)
            stepStartTime = analyticsClock.uptimeInSeconds()
        }
        return lapTime
    }

    private fun createEvent(): ConnectionAnalyticEvent {
        // Each event gets the shared session id, a fresh random event id, the current client
        // values and the cached endpoints.
        return ConnectionAnalyticEvent(sessionId, UUID.randomUUID().toString(), clientValues).apply {
            connectingFrom = cachedConnectingFrom
            connectingTo = cachedConnectingTp
        }
    }

    fun setClientValues(clientValues: Map<String, Any>) {
        this.clientValues = clientValues
        connectionEvent?.clientValues = clientValues
    }

    fun setVpnProtocol(vpnProtocol: VpnProtocol) {
        // The enum name is lowercased with Locale.ROOT so that the result does not vary with the
        // device locale.
        connectionEvent?.connectedProtocol = vpnProtocol.toString().toLowerCase(Locale.ROOT)
        cachedConnectedProtocol = vpnProtocol.toString().toLowerCase(Locale.ROOT)
    }

    private fun validateStateToAddStep(step: ConnectionAnalyticEventStep): PolarAnalyticsStatus {
        // With a live event, a status returned by addStep wins. Otherwise a client step reports
        // the event as not initialized, while every other step kind returns Ok even though nothing
        // was recorded.
        connectionEvent?.addStep(step)?.let { return it }
        if (step is ClientStep) {
            return ConnectionAnalyticEventNotInitialized()
        }
        return Ok()
    }

    private fun startTimers() {
        stepStartTime = analyticsClock.uptimeInSeconds()
    }

    fun cancelEvent() {
        connectionEvent = null
        stepStartTime = null
    }

    /**
     * Add a client step to ConnectionAnalyticEvent
     * @param elapsedTimeInMillis Time elapsed on the client side, in milliseconds
     * @return A PolarAnalyticsStatus
     */
    fun addClientStep(elapsedTimeInMillis: Long): PolarAnalyticsStatus {
        // Converts milliseconds to seconds, so 1500 becomes 1.5. Division by 1000 always
        // terminates, so the exact BigDecimal divide does not throw.
        val step = ClientStep(
            BigDecimal(elapsedTimeInMillis).divide(BigDecimal(1000.0))
        )
        return validateStateToAddStep(step)
    }

    suspend fun processVpnStatusUpdate(analyticsRepository: AnalyticsRepository,
                                       status: VpnConnectionStatus,
                                       obfuscation: Boolean): PolarAnalyticsStatus {

        // Statuses from endOfConnectStep and endOfInternetCheckStep are ignored, and only the
        // finalize status is returned. Any status other than connected, error or authentication
        // failure returns Ok and leaves the event open.
        return when (status) {
            VpnConnectionStatus.CONNECTED -> {
                endOfConnectStep(true, obfuscation)
                // The internet check runs after the connect step is lapped, so its own lap time
                // covers only the check.
                val success = analyticsRepository.internetCheck()
                endOfInternetCheckStep(success)
                finalizeAndSendConnectionEvent(true, analyticsRepository)
            }
            VpnConnectionStatus.ERROR, VpnConnectionStatus.AUTHENTICATION_FAILURE -> {
                endOfConnectStep(false, obfuscation)
                finalizeAndSendConnectionEvent(false, analyticsRepository)
            }
            else -> Ok()
        }
    }

    /**
     * Sends the given rating event, tagged with the id of the last finished connection event
     * @param ratingAnalyticEvent The rating event to send
     */
    suspend fun sendRatingAnalyticEvent(analyticsRepository: AnalyticsRepository, ratingAnalyticEvent: RatingAnalyticEvent) {
        // Null until some event has been finalized; in that case the rating is logged and dropped.
        val eventId = connectionAnalyticEventId

        if(eventId == null) {
            TBLog.e(TAG, "Could not send given RatingAnalyticEvent because connectionAnalyticEventId is null")
        }
        else {
            ratingAnalyticEvent.eventId = eventId
            analyticsRepository.sendAnalyticsEvent(ratingAnalyticEvent)
        }
    }

    fun softStartConnection() {
        // Creates an event without starting the step timer, so steps added before startConnection
        // get null lap times.
        connectionEvent = connectionEvent ?: createEvent()
    }

    fun determineNetworkType(context: Context) {
        // Skipped when no event is live, and the network type is not cached for events created
        // later.
        connectionEvent?.let {
            val networkType = NetworkUtils.getTypeOfNetwork(context)
            it.networkType = networkType
        }
    }

    /**
     * Add an API step to ConnectionAnalyticEvent
     * @param success If api request was successful or not
     * @return A PolarAnalyticsStatus
     */
    fun endOfAPIStep(success: Boolean, ghostbearTech: String): PolarAnalyticsStatus {
        // ghostbearTech is passed through unchanged into the step.
        return (validateStateToAddStep(ApiStep(lapTimer(), success, ghostbearTech)))
    }

    /**
     * Add a User Authorization step to ConnectionAnalyticEvent
     * @param success If api request was successful or not
     * @return A PolarAnalyticsStatus
     */
    fun endOfUserAuthorizationStep(success: Boolean): PolarAnalyticsStatus {
        return (validateStateToAddStep(UserAuthorizationStep(lapTimer(), success)))
    }

    /**
     * Add a connection step to ConnectionAnalyticEvent
     * @param success If VPN was connected successfully or not
     * @return A PolarAnalyticsStatus
     */
    fun endOfConnectStep(success: Boolean, obfuscation: Boolean): PolarAnalyticsStatus {
        return (
            validateStateToAddStep(
                ConnectionStep(lapTimer(), success, obfuscation, cachedConnectedProtocol!!)
            )
        )
    }

}
