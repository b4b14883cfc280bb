package com.lanrinor.sdk.vpnservice.log

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * Counts handshake retries found in log messages and reports HANDSHAKE_RETRY_LIMIT_REACHED through
 * onError once the count reaches retryLimit.
 */
class WGHandshakeErrLogReader(
    scope: CoroutineScope,
    onError: (LogcatReader.ErrorType) -> Unit
) : LogcatReader(scope, onError) {

    sealed class WireguardLogMsg {
        data class HandshakeRetry(val msg: String) : WireguardLogMsg()
        data class HandshakeResponse(val msg: String) : WireguardLogMsg()
        data class NetworkUnreachable(val msg: String) : WireguardLogMsg()

        companion object {
            private const val HANDSHAKE_RETRY = "Handshake did not complete after"
            private const val HANDSHAKE_RETRY_INIT = "Retrying handshake because we stopped hearing back after"
            private const val HANDSHAKE_RESPONSE = "Received handshake response"
            private const val NETWORK_UNREACHABLE = "network is unreachable"

            /**
             * Phrases are matched as substrings in this order, so a line holding both a retry
             * phrase and the response phrase counts as HandshakeRetry; returns null when nothing
             * matches.
             */
            fun get(msg: String): WireguardLogMsg? {
                return when {
                    msg.contains(HANDSHAKE_RETRY_INIT) ||
                            msg.contains(HANDSHAKE_RETRY) -> WireguardLogMsg.HandshakeRetry(msg)
                    msg.contains(HANDSHAKE_RESPONSE) -> WireguardLogMsg.HandshakeResponse(msg)
                    msg.contains(NETWORK_UNREACHABLE) -> WireguardLogMsg.NetworkUnreachable(msg)
                    else -> null
                }
            }
        }
    }

    // handshake retry counter
    var retryCount = 0
        private set
    private var retryLimit = 3

    /**
     * An unreachable network or a handshake response resets the count to zero, while unmatched
     * messages leave it unchanged.
     */
    override suspend fun process(msg: String) {
        when (val log = WireguardLogMsg.get(msg)) {
            is WireguardLogMsg.NetworkUnreachable -> retryCount = 0
            is WireguardLogMsg.HandshakeRetry -> onRetry()
            is WireguardLogMsg.HandshakeResponse -> onResponse()
            else -> {/*unknown msg*/
            }
        }
    }

    private fun onResponse() {
        //received a handshake response,
        retryCount = 0
    }

    private suspend fun onRetry() {
        retryCount += 1
        // With retryLimit 3, the third retry since the last reset calls onError and the count
        // restarts at 0, so another three retries are needed to report again.
        if (retryCount >= retryLimit) {
            Log.e("WGHandshakeErrLogReader", "limit reached, calling error()")
            onError.invoke(ErrorType.HANDSHAKE_RETRY_LIMIT_REACHED)
            retryCount = 0
        }
    }

    override suspend fun start() {
        // An early return on an already started reader keeps a repeated call from resetting the
        // count.
        if (state == State.STARTED) return
        retryCount = 0
        super.start()
    }
}
