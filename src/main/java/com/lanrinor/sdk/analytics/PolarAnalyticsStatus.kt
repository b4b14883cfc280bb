/*
 * Represents the results of analytics operations as a sealed set of status types. Each type logs
 * its fixed message to the debug log once, when an instance is constructed. Callers receive a
 * specific subclass for each case, and Ok carries no message.
 */
package com.lanrinor.sdk.analytics

import com.lanrinor.sdk.client.TBLog

// Logs the status message, if there is one, when the status is created.
sealed class PolarAnalyticsStatus(message: String? = null){
    init {
        // Logging happens in the constructor, so creating a status writes to the log even if the
        // status is never returned or inspected; a null message logs nothing.
        message?.let {
            TBLog.d(TAG, message)
        }
    }
    companion object {
        const val TAG = "PolarAnalyticsStatus"
    }

    class Ok : PolarAnalyticsStatus()

    class ConnectionAnalyticEventNotInitialized: PolarAnalyticsStatus("The ConnectionAnalyticEvent have not been initialized! Ensure startConnection(true/false) is called before trying to add a client step!")

    class PolarAnalyticControllerTimerNotInitialized : PolarAnalyticsStatus("The timers in PolarAnalyticController have not been initialized! Ensure startConnection(true) is called before a connection attempt starts!")

    class ClientStepAddedLate : PolarAnalyticsStatus("The attempt to add a client step has been made too late and" +
            "  the client step has not been added to the ConnectionAnalyticEvent's steps. It should always be called " +
            "before the connection is started.")


    /**
     * This is the only status whose message comes from the caller, and without one it logs
     * nothing.
     */
    class MalformedConnectionAnalyticEvent(message: String? = null): PolarAnalyticsStatus(message)

    class ConnectionAnalyticsIsDisabled: PolarAnalyticsStatus("Connection analytics has been disabled by the client. The ConnectionAnalyticEvent will not be sent.")
}
