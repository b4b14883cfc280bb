/*
 * Collects certificate pins per hostname and counts how many pins apply to a URL, including pins
 * registered for a wildcard of its parent domain.
 */
package com.lanrinor.sdk.security

class PinnedHostCertificateSet {

    private val certs: MutableMap<String, MutableSet<String>> = HashMap()

    fun add(hostname: String, vararg pins: String): PinnedHostCertificateSet {
        if (hostname.isEmpty() || pins.isEmpty()) {
            throw IllegalArgumentException("Please supply a hostname and pin(s).")
        }
        if (!certs.containsKey(hostname)) {
            // LinkedHashSet drops duplicate pins and keeps insertion order.
            certs[hostname] = LinkedHashSet()
        }
        for (pin in pins) {
            certs[hostname]?.add(pin)
        }
        return this
    }

    val certificateSet: Map<String, MutableSet<String>>
        get() = certs

    fun getPinCount(target: String): Int {
        // Remove URI scheme
        var cleaned = target.replaceFirst("^https?://".toRegex(), "")

        // Remove any final slashes
        cleaned = cleaned.replace("/$".toRegex(), "")

        var baseCount = 0

        if (certs.keys.contains(cleaned)) {
            baseCount = certs[cleaned]?.size ?: 0
        }

        // Check for wildcard domain certs
        val domain = cleaned.replaceFirst("^[^.]+\\.".toRegex(), "*\\.")
        if (cleaned.split(".").size > 2 && certs.keys.contains(domain)) {
            baseCount += certs[domain]?.size ?: 0
        }

        return baseCount
    }
}
