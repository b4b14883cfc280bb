/*
 * Builds the OkHttp client builder for one API endpoint. Well-formed certificate pins go into a
 * CertificatePinner, the SSocks proxy is set when one is given, and a single interceptor handles
 * each call: it attaches the current credential token, stores any newly issued token, and turns a
 * non-success answer into a PolarbearApiError. The interceptor both reads and writes the shared
 * Credential, so a token stored by one call is sent on the next.
 */
package com.lanrinor.sdk.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.client.TBLog
import com.lanrinor.sdk.error.AccountStatusError
import com.lanrinor.sdk.error.PolarbearApiError
import com.lanrinor.sdk.model.AccountStatus
import com.lanrinor.sdk.security.PinnedHostCertificateSet
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okio.ByteString.Companion.decodeBase64

/**
 * Builds the OkHttp client of one ApiService: pinned certificates, the auth token of [credential]
 * on every request (taken from the auth answer, or any answer's Authorization header), and API
 * errors as PolarbearApiError, caused by an AccountStatusError when the answer gives an account_status.
 */
internal object PolarOkHttpClient {

    private const val TAG = "PolarOkHttpClient"
    private const val AUTH_HEADER = "Authorization"

    fun builder(
        credential: Credential,
        host: String,
        pins: PinnedHostCertificateSet,
        certificateInputStream: InputStream?,
        context: Context,
        connectionPool: ConnectionPool,
        enableOkHttpRequestLogging: Boolean,
        ech: Boolean,
        ssocks: SSocks?,
        quic: Boolean
    ): OkHttpClient.Builder {
        val pinner = CertificatePinner.Builder().apply {
            // Host keys are cut at the first slash and then at the first colon, so an entry such
            // as example.com:443/x pins example.com.
            pins.certificateSet.forEach { (pinnedHost, hostPins) ->
                // Only well-formed pins: the pinner refuses any other text
                hostPins.filter { (it.startsWith("sha256/") || it.startsWith("sha1/")) && it.substringAfter('/').decodeBase64() != null }
                    .forEach { add(pinnedHost.substringBefore('/').substringBefore(':'), it) }
            }
        }.build()
        TBLog.d(TAG, "Client for $host (ech=$ech, quic=$quic, ssocks=${ssocks != null})")
        return OkHttpClient.Builder()
            .connectionPool(connectionPool)
            .certificatePinner(pinner)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .apply { ssocks?.let { proxy(it.proxy) } }
            .addInterceptor { chain ->
                val token = credential.get()
                // The header is set only when the token is non-empty, so an unauthenticated
                // request goes out with no Authorization header rather than a blank one.
                val request = chain.request().newBuilder()
                    .apply { if (token.isNotEmpty()) header(AUTH_HEADER, token) }
                    .build()
                if (enableOkHttpRequestLogging) TBLog.d(TAG, "${request.method} ${request.url}")
                val response = chain.proceed(request)
                if (enableOkHttpRequestLogging) TBLog.d(TAG, "${response.code} ${request.url}")
                // An Authorization header on any answer wins; only without one, and only for a
                // successful call whose path ends in /auth, is the body read for its token field.
                // peekBody copies at most 4096 bytes and leaves the body unread for the caller.
                val issued = response.header(AUTH_HEADER)
                    ?: if (response.isSuccessful && request.url.encodedPath.endsWith("/auth")) tokenOf(response.peekBody(4096).string()) else null
                // Stored before the status check, so even an error answer that carries an
                // Authorization header updates the credential.
                issued?.let { credential.set(it) }
                if (!response.isSuccessful) {
                    val code = response.code
                    // An empty reason phrase, usual on HTTP/2, becomes for example HTTP 404.
                    val message = response.message.ifEmpty { "HTTP $code" }
                    val status = accountStatusOf(response.peekBody(4096).string())
                    // Closed here because the throw means the caller never receives this response
                    // to close.
                    response.close()
                    // A readable account_status becomes the cause; connect in PolarbearVpnClient
                    // unwraps that cause and reports the account status instead.
                    throw PolarbearApiError(message, code).apply { status?.let { initCause(AccountStatusError(it)) } }
                }
                response
            }
    }

    /**
     * Yields null when the body is not a JSON object, has no token, or its token is not a string.
     */
    private fun tokenOf(body: String): String? =
        runCatching { JsonParser.parseString(body).asJsonObject.get("token")?.asString }.getOrNull()

    /**
     * Any parse failure gives null, so an error body without a readable account_status still
     * raises a plain PolarbearApiError.
     */
    private fun accountStatusOf(body: String): AccountStatus? =
        runCatching { Gson().fromJson(JsonParser.parseString(body).asJsonObject.get("account_status"), AccountStatus::class.java) }.getOrNull()
}
