/*
 * Builds one shared resolver that tries several DNS-over-HTTPS services in a fixed order, then
 * falls back to the system resolver. A one-time IPv6 check decides whether each service also asks
 * for IPv6 addresses. Each service is reached through fixed bootstrap IPs, so reaching a resolver
 * never depends on DNS itself.
 */
package com.lanrinor.sdk.api.doh

import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

internal object DoH {
    /**
     * Evaluated once, when the object first initializes. True only if some interface has an IPv6
     * address that is not loopback, link-local or site-local.
     */
    private val ipv6Ready = run {
        val ifaces = Collections.list(NetworkInterface.getNetworkInterfaces())
        ifaces.any { iface ->
            iface.interfaceAddresses.any {
                it.address.let { addr -> addr is Inet6Address && !addr.isLoopbackAddress && !addr.isLinkLocalAddress && !addr.isSiteLocalAddress }
            }
        }
    }

    /**
     * Resolvers to attempt in order. We start with Cloudflare DOH, failing that we'll try
     * Cloudflare via IP only, then Google, then Quad9, then System DNS.
     *
     * For default, public resolvers, we always reach their endpoints using static IPs to avoid
     * bootstrap loops.
     */

    private val cloudFlarePost =
        DnsOverHttps.Builder()
            .client(OkHttpClient())
            .url("https://cloudflare-dns.com/dns-query".toHttpUrl())
            .post(true)
            .includeIPv6(ipv6Ready)
            .bootstrapDnsHosts(listOf("1.1.1.1", "1.0.0.1").map { InetAddress.getByName(it) })
            .build()
    /**
     * Unlike the other services, this one leaves post unset, so its queries go out as GET.
     */
    private val cloudFlareIp =
        DnsOverHttps.Builder()
            .client(OkHttpClient())
            .url("https://1.1.1.1/dns-query".toHttpUrl())
            .includeIPv6(ipv6Ready)
            .bootstrapDnsHosts(listOf("1.1.1.1", "1.0.0.1").map { InetAddress.getByName(it) })
            .build()
    private val googleDoH =
        DnsOverHttps.Builder()
            .client(OkHttpClient())
            .url("https://dns.google/dns-query".toHttpUrl())
            .post(true)
            .includeIPv6(ipv6Ready)
            .bootstrapDnsHosts(listOf("8.8.8.8", "8.8.4.4").map { InetAddress.getByName(it) })
            .build()
    private val quad9DoH =
        DnsOverHttps.Builder()
            .client(OkHttpClient())
            .url("https://dns.quad9.net/dns-query".toHttpUrl())
            .post(true)
            .includeIPv6(ipv6Ready)
            .bootstrapDnsHosts(listOf("9.9.9.9").map { InetAddress.getByName(it) })
            .build()

    @JvmField
    val dns: Dns =
        FallbackDns(
            cloudFlarePost,
            cloudFlareIp,
            googleDoH,
            quad9DoH,
            Dns.SYSTEM
        )
}
