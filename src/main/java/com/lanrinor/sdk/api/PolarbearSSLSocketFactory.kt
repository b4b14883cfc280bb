/*
 * Wraps another SSLSocketFactory and narrows the enabled protocols of each socket it creates to
 * TLSv1.2 and TLSv1.3. Cipher suite queries pass straight to the delegate; each createSocket
 * overload builds through the delegate and then applies the same restriction.
 */
package com.lanrinor.sdk.api

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Delegating factory that enables TLSv1.2 (and TLSv1.3 where offered) on every socket it makes.
 */
class PolarbearSSLSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * Keeps only supported protocols named TLSv1.2 or TLSv1.3, so a socket supporting TLSv1.1 and
     * TLSv1.2 ends with TLSv1.2 alone. A socket that is not an SSLSocket comes back unchanged.
     */
    private fun Socket.tls(): Socket = apply {
        (this as? SSLSocket)?.let { s ->
            s.enabledProtocols = s.supportedProtocols.filter { it == "TLSv1.2" || it == "TLSv1.3" }.toTypedArray()
        }
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over an existing connected socket, such as a proxy tunnel, then restricts it the
     * same way.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(s, host, port, autoClose).tls()

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port).tls()

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort).tls()

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port).tls()

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort).tls()
}
