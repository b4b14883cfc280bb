/*
 * Keeps a WireGuard peer's public key, endpoint, allowed IPs and keepalive as unparsed strings
 * that survive a Parcel round trip. resolve() parses all of them at once, so bad input shows up
 * there as BadConfigException rather than in the setters.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.wireguard.config.BadConfigException
import com.wireguard.config.Peer

/**
 * Editable form of a WireGuard peer; resolve() builds the library's Peer.
 */
class PeerProxy() : Parcelable {
    private var persistentKeepalive: String = ""
    private var allowedIps: String = ""
    private var endpoint: String = ""
    private var publicKey: String = ""
    /**
     * Set only by bind() and never written to the parcel.
     */
    private var owner: ConfigProxy? = null

    /**
     * Restores only the four strings, in the order writeToParcel writes them, so a peer rebuilt
     * here has no owner until bind() is called again.
     */
    private constructor(parcel: Parcel) : this() {
        persistentKeepalive = parcel.readString() ?: ""
        allowedIps = parcel.readString() ?: ""
        endpoint = parcel.readString() ?: ""
        publicKey = parcel.readString() ?: ""
    }

    /**
     * Takes the keepalive as text, e.g. "25"; it is parsed only in resolve().
     */
    fun setPersistentKeepalive(seconds: String) {
        persistentKeepalive = seconds
    }

    fun setAllowedIps(ips: String) {
        allowedIps = ips
    }

    fun setEndpoint(endpoint: String) {
        this.endpoint = endpoint
    }

    fun setPublicKey(key: String) {
        publicKey = key
    }

    fun bind(owner: ConfigProxy) {
        this.owner = owner
    }

    @Throws(BadConfigException::class)
    fun resolve(): Peer = Peer.Builder()
        .parsePublicKey(publicKey)
        .parseEndpoint(endpoint)
        .parseAllowedIPs(allowedIps)
        .parsePersistentKeepalive(persistentKeepalive)
        .build()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(persistentKeepalive)
        dest.writeString(allowedIps)
        dest.writeString(endpoint)
        dest.writeString(publicKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PeerProxy> = object : Parcelable.Creator<PeerProxy> {
            override fun createFromParcel(parcel: Parcel): PeerProxy = PeerProxy(parcel)
            override fun newArray(size: Int): Array<PeerProxy?> = arrayOfNulls(size)
        }
    }
}
