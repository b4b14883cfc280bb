package com.lanrinor.sdk.api.ech

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.lanrinor.sdk.client.TBLog

import java.io.IOException
import java.net.UnknownHostException

import jd.l1_2
import jd.q0_2

import ke.a3_2
import ke.w0_2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import org.xbill.DNS.DClass
import org.xbill.DNS.HTTPSRecord
import org.xbill.DNS.Name
import org.xbill.DNS.Record
import org.xbill.DNS.RelativeNameException
import org.xbill.DNS.SVCBBase

object EchDnsResolver {
    /**
     * Type 65 is the HTTPS resource record, and SvcParam key 5 below is ech.
     */
    private const val HTTPS_RECORD_TYPE = 65
    private const val ECH_PCODE_ECH = 5
    private const val CLOUDFLARE_HOSTNAME = "cloudflare-ech.com."
    private val DOH_URLS = arrayOf(
        "https://cloudflare.cloudflare-dns.com/dns-query",
        "https://dns.google.com/resolve",
        "https://cloudflare-dns.com/dns-query",
        "https://1.1.1.1/dns-query"
    )
    private const val TAG = "EchDnsResolver"

    class EchException(msg: String) : Exception(msg)

    private val client = OkHttpClient().newBuilder().build()
    private val parentJob = l1_2.b()
    private val coroutineScope = CoroutineScope(q0_2.b() + parentJob)

    /**
     * Retrieve ECH key when needed and cache
     */
    val echKey by lazy {
        /**
         * If getEchConfig throws, lazy caches nothing, so the next read of echKey tries again.
         */
        getEchConfig()
    }

    /**
     * DoH is tried first, then one plain DNS query. Only an EchException from the DoH path
     * triggers the fallback. If both fail, the thrown message carries both failure texts.
     */
    internal fun getEchConfig(host: String = CLOUDFLARE_HOSTNAME): ByteArray {
        return try {
            dohResolve(host)
        } catch (ex: EchException) {
            var message = " ${ex.localizedMessage}"
            TBLog.e(TAG, "DNS Failure, ${ex.localizedMessage}")
            try {
                dnsResolve()
            } catch (e: UnknownHostException) {
                message += " ${e.localizedMessage}"
                TBLog.e(TAG, "DNS Failure, ${e.localizedMessage}")
                throw EchException("Error retrieving ECH key $message")
            } catch (e: RelativeNameException) {
                message += " ${e.localizedMessage}"
                TBLog.e(TAG, "DNS Failure, ${e.localizedMessage}")
                throw EchException("Error retrieving ECH key $message")
            }
        }
    }

    /**
     * Call callback with ECH key when complete
     */
    fun getEchConfigAsync(host: String = CLOUDFLARE_HOSTNAME, callback: Callback) {
        // Runs on coroutineScope, which is tied to parentJob. Any failure reaches
        // callback.failure as an EchException.
        coroutineScope.launch {
            try {
                callback.success(getEchConfig(host))
            } catch (ex: EchException) {
                callback.failure(ex)
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                callback.failure(EchException("Error retrieving ECH key ${ex.localizedMessage}"))
            }
        }
    }

    /**
     * Query 1.1.1.1 directly over DNS to look up ECH keys
     */
    fun dnsResolve(host: String = CLOUDFLARE_HOSTNAME, type: Int = HTTPS_RECORD_TYPE): ByteArray {
        val query = w0_2.m(Record.newRecord(Name.t(host), type, DClass.IN))

        val resolver = a3_2("1.1.1.1")

        // A first record that is not an HTTPSRecord becomes null, which getEchSvcParamValue turns
        // into an EchException.
        val record = resolver.d(query).i(1).firstOrNull() as? HTTPSRecord

        return getEchSvcParamValue(record)
    }

    /**
     * Query the DOH JSON endpoints in turn to look up ECH keys
     */
    fun dohResolve(host: String = CLOUDFLARE_HOSTNAME, type: Int = HTTPS_RECORD_TYPE): ByteArray {
        for(service in DOH_URLS) {
            // For example, host cloudflare-ech.com. with type 65 gives
            // ...?name=cloudflare-ech.com.&type=65.
            val dohurl = "$service?name=$host&type=$type"

            val httpRequest = Request.Builder()
                .header("Accept", "application/dns-json")
                .url(dohurl)
                .build()
            val httpResponse = try {
                client.newCall(httpRequest).execute()
            } catch (e: IOException) {
                // couldn't reach service, continue to next service
                continue
            }
            httpResponse.use { response ->
                if (response.code != 200) {
                    // Wrong response, just continue to next service
                    return@use
                }

                if(response.body != null) {
                    val responseBody = response.body!!.string()
                    var data: String? = null
                    try {
                        // Only the data field of the first Answer entry is used. Record.fromString
                        // reads it as presentation-format RDATA.
                        val answer = JsonParser.parseString(responseBody)
                            .asJsonObject
                            .getAsJsonArray("Answer")
                            ?.firstOrNull()
                            ?.asJsonObject
                        data = answer?.get("data")?.asString
                    } catch (e: JsonSyntaxException) {
                        // couldn't parse json, continue to next service
                    } catch(e: IllegalStateException) {
                        // couldn't parse json, continue to next service
                    }
                    // Once a service yields data, later URLs are not tried, even if that data
                    // lacks the ECH parameter.
                    if (data != null) {
                        // got value from DOH we can return
                        val name = Name.t(host)
                        val record = Record.fromString(name, HTTPS_RECORD_TYPE, DClass.IN, 0, data, name) as? HTTPSRecord
                        return getEchSvcParamValue(record)
                    }
                }
            }
        }

        // got nothing
        throw EchException("Error getting ECH with DOH")
    }

    /**
     * Extract ECH svcParam value from a given https record
     */
    fun getEchSvcParamValue(record: HTTPSRecord?): ByteArray {
        if (record == null) throw EchException("Error parsing ECH data - record is null")
        val echParam: SVCBBase.ParameterBase = record.getSvcParamValue(ECH_PCODE_ECH) ?: throw EchException("Error parsing ECH data - ECH param is null")
        // Returns the parameter's wire-format bytes.
        return echParam.toWire()
    }

    /**
     * Callback interface used when getting ECH keys asynchronously
     */
    interface Callback {
        /**
         * Called when ECH was retrieved successfully
         * @param echKey the retrieved ECH key
         */
        fun success(echKey: ByteArray)

        /**
         * Called when ECH failed to retrieve
         * @param exception Exception containing information about reason for failure
         */
        fun failure(exception: EchException)
    }
}
