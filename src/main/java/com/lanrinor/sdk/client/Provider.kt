/*
 * Builds the SDK's objects: VPN clients, token stores, connection observers and the Retrofit API.
 * One ConnectionPool field is shared. api() hands it to each OkHttp builder and then keeps the
 * built client's pool, and client() passes whatever pool is current. Calling api() before client()
 * therefore decides which pool a VPN client gets. Tokens are stored either encrypted with AES-GCM
 * in SharedPreferences or plainly in memory, both behind Credential.
 */
package com.lanrinor.sdk.client

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import com.lanrinor.sdk.api.ApiServicePriorityQueue
import com.lanrinor.sdk.api.PolarOkHttpClient
import com.lanrinor.sdk.api.PolarbearApi
import com.lanrinor.sdk.api.ssocks.SSocks
import com.lanrinor.sdk.auth.Credential
import com.lanrinor.sdk.model.VpnConnectionSpec
import com.lanrinor.sdk.security.PinnedHostCertificateSet
import com.lanrinor.sdk.vpnservice.VpnConnection
import com.lanrinor.sdk.vpnservice.VpnObserver
import com.lanrinor.sdk.vpnservice.WGVpnObserver
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object Provider {

    private const val TAG = "Provider"

    /**
     * Shared preferences key of the encrypted token
     */
    private const val TOKEN_KEY = "secure_token"

    // one pool shared by all clients; replaced by the pool of the last built API client
    private var connectionPool: ConnectionPool = ConnectionPool(
        0,
        1,
        TimeUnit.NANOSECONDS
    )

    /**
     * Passes the pool held at this moment; a later api() call replaces the field but not the
     * reference already given to this client.
     */
    @JvmStatic
    fun client(
        context: Context,
        manager: VpnConnection,
        prefs: Credential,
        connectionSpec: VpnConnectionSpec,
        partnerIdentifier: String,
        useClientAuthentication: Boolean,
        apiServicePriorityQueue: ApiServicePriorityQueue,
        sSocks: SSocks
    ): VpnClient = PolarbearVpnClient(
        context,
        manager,
        prefs,
        connectionSpec,
        connectionPool,
        partnerIdentifier,
        useClientAuthentication,
        apiServicePriorityQueue,
        sSocks
    )

    @JvmStatic
    fun credential(context: Context): Credential {
        return try {
            // A fresh 256-bit AES key is made on each credential() call and lives only in the
            // returned object, so stored text can be decrypted only by the instance that wrote it;
            // for any other instance, get fails and returns an empty string.
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).apply {
                init(256)
            }.generateKey().let { key ->

                val sharedPref = context.getSharedPreferences("Polarbear", Context.MODE_PRIVATE)

                // Set and get share this one IV object, and GCM decryption succeeds only with the
                // IV used to encrypt.
                val iv = IvParameterSpec(ByteArray(16))

                object : Credential {

                    override fun set(value: String) {
                        try {
                            // Encrypts the token's bytes (UTF-8, Kotlin's default) with AES-GCM,
                            // then Base64-encodes the ciphertext and its tag and writes it under
                            // TOKEN_KEY with apply, which saves asynchronously.
                            val secure = Cipher.getInstance("AES/GCM/NoPadding").apply {
                                init(
                                    Cipher.ENCRYPT_MODE,
                                    key,
                                    iv
                                )
                            }.doFinal(value.toByteArray())

                            val encoded = Base64.encodeToString(secure, Base64.DEFAULT)
                            Log.d(TAG, "Encoded token: $encoded")
                            sharedPref.edit().putString(TOKEN_KEY, encoded).apply()
                        } catch (e: Exception) {
                            // On failure nothing is written, so any earlier stored token stays.
                            TBLog.e(TAG, e.message)
                        }
                    }

                    override fun clear() {
                        // Clears every entry in the Polarbear preferences file, not only
                        // TOKEN_KEY.
                        sharedPref.edit().clear().apply()
                    }

                    override fun get(): String {
                        try {
                            // Reverses set by Base64-decoding the stored text and decrypting with
                            // the same key and IV; a missing entry, bad Base64 or a failed tag
                            // check all end in the catch.
                            val encoded =
                                Base64.decode(sharedPref.getString(TOKEN_KEY, ""), Base64.DEFAULT)

                            return String(
                                Cipher.getInstance("AES/GCM/NoPadding").apply {
                                    init(
                                        Cipher.DECRYPT_MODE,
                                        key,
                                        iv
                                    )
                                }.doFinal(encoded),
                                Charsets.UTF_8
                            )
                        } catch (e: Exception) {
                            TBLog.e(TAG, e.message)
                        }
                        return ""
                    }
                }
            }
        } catch (ex: Exception) {
            TBLog.e(TAG, ex.message)
            // A key generation failure is rethrown unchecked, so no Credential is returned without
            // a working key.
            throw RuntimeException(
                "Aborting due to catastrophic encryption failure:${ex.message}".trimIndent()
            )
        }
    }

    /**
     * Keeps the token only in a field of the returned object, so it is lost with that object and
     * shared with no other instance.
     */
    @JvmStatic
    fun inMemoryCredential(): Credential {
        return object : Credential {
            var authToken: String = ""


            override fun set(newToken: String) {
                authToken = newToken
            }

            override fun clear() {
                authToken = ""
            }

            override fun get(): String {
                return authToken
            }

        }
    }

    @JvmStatic
    fun vpnConnection(context: Context): VpnConnection =
        VpnObserver(context)

    @JvmStatic
    fun wgvpnConnection(context: Context): VpnConnection =
        WGVpnObserver(context)

    /**
     * Builds the Retrofit API over a PolarOkHttpClient and adopts that client's connection pool as
     * the shared one, which affects every client made afterwards.
     */
    fun api(
        credentialHolder: Credential,
        hostname: String,
        certificateSet: PinnedHostCertificateSet?,
        certificateInputStream: InputStream?,
        context: Context,
        enableOkHttpRequestLogging: Boolean,
        ech: Boolean = false,
        ssocks: SSocks? = null,
        quic: Boolean = false
    ): PolarbearApi {
        val usableHostName =
            hostname.replace("^https?://".toRegex(), "").replace("/$".toRegex(), "")
                .replace("/prod/polarbear", "")
        // certificateSet must not be null here, or the !! throws NullPointerException before any
        // client is built.
        val client =
            PolarOkHttpClient.builder(
                credentialHolder,
                usableHostName,
                certificateSet!!,
                certificateInputStream,
                context,
                connectionPool,
                enableOkHttpRequestLogging,
                ech,
                ssocks,
                quic
            ).build()

        connectionPool =  client.connectionPool

        // Retrofit gets the original hostname with its scheme and path, not the stripped name, and
        // Retrofit requires it to end in a slash.
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(hostname)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(PolarbearApi::class.java)
    }

}
