package com.lanrinor.sdk.security

import android.annotation.SuppressLint
import android.content.Context
import com.lanrinor.sdk.api.PolarbearSSLSocketFactory
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.util.Arrays
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal object CertificateTrustChecker {

    private const val TAG = "CertificateTrustChecker"

    @SuppressLint("TrulyRandom")
    @Throws(GeneralSecurityException::class)
    private fun newEmptyKeyStore(): KeyStore {
        try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // load(null) initialises an empty store; setCertificateEntry throws KeyStoreException
            // on a store that was never loaded.
            keyStore.load(null)
            return keyStore
        } catch (e: IOException) {
            // This shouldn't happen as we're just loading an empty key store
            throw AssertionError(e)
        }
    }

    /**
     * Deserializes the given `inputStream` into X.509 certificates and
     * generates an [X509TrustManager] that trusts precisely those
     * certificates.
     */
    @Throws(GeneralSecurityException::class)
    fun buildCertificateCheckingTrustManager(inputStream: InputStream): X509TrustManager {

        val certificateFactory = CertificateFactory.getInstance("X.509")
        // Reads every certificate in the stream; the caller owns the stream and closes it.
        val certificates = certificateFactory.generateCertificates(inputStream)
        require(!certificates.isEmpty()) { "expected non-empty set of trusted certificates" }

        // Put the certificates into a key store of the default type.

        val keyStore = newEmptyKeyStore()
        var index = 0
        for (certificate in certificates) {
            // Aliases "0", "1", "2"... are unique per certificate, so none overwrites another.
            keyStore.setCertificateEntry(index++.toString(), certificate)
        }

        // Initialise a key manager, which creates keys for the SSL session.
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, null)

        // Initialise a trust manager, which determines whether we will accept an SSL connection.
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The trust manager accepts only chains ending in the certificates put in this store, not
        // the system CAs.
        trustManagerFactory.init(keyStore)

        val trustManagers = trustManagerFactory.trustManagers
        // Throws IllegalStateException if the factory yields no X509TrustManager first.
        check(trustManagers.isNotEmpty() && trustManagers[0] is X509TrustManager) {
            "Unexpected default trust managers:" + Arrays.toString(trustManagers)
        }

        return trustManagers[0] as X509TrustManager
    }

    /**
     * Returns a [PolarbearSSLSocketFactory] backed by a TLSv1.2 context that uses the given
     * [X509TrustManager].
     */
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun getSSLSocketFactory(context: Context, trustManager: X509TrustManager): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLSv1.2")
        // Null key managers mean no client certificate is sent; null SecureRandom uses the default
        // source.
        sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
        return PolarbearSSLSocketFactory(sslContext.socketFactory)
    }

}
