/*
 * Asks each resolver in turn and returns the first non-empty address list; if none gives one, it
 * throws a single UnknownHostException that carries each failure.
 */
package com.lanrinor.sdk.api.doh

import com.lanrinor.sdk.client.TBLog

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

internal class FallbackDns(private vararg val dns: Dns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val result = ArrayList<InetAddress>(5)
        val causes = ArrayList<Throwable>()

        for (resolver in dns) {
            try {
                // Only UnknownHostException is caught, so any other exception stops the chain.
                result += resolver.lookup(hostname)
                TBLog.i(TAG, "DNS resolution for $hostname: $resolver result: $result")
                if (result.isNotEmpty()) return result
            } catch (e: UnknownHostException) {
                causes += e
            }
        }

        // With three failures, the first is the cause and the other two are suppressed; if all
        // returned empty lists, there is no cause.
        val unknownHostException = UnknownHostException(hostname)
        if (causes.isNotEmpty()) {
            unknownHostException.initCause(causes[0])
            for (i in 1 until causes.size) {
                unknownHostException.addSuppressed(causes[i])
            }
        }
        throw unknownHostException
    }

    companion object {
        private const val TAG = "FallbackDns"
    }
}
