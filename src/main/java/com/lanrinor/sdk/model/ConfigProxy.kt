/*
 * Parcelable holder for a WireGuard interface and its peers that resolve turns into a WireGuard
 * Config. writeToParcel writes the interface first and the peers second, and the parcel
 * constructor must read them back in that same order. Any BadConfigException raised while
 * resolving a peer or the interface reaches the caller.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config

class ConfigProxy : Parcelable {
    val peers: MutableList<PeerProxy> = mutableListOf()
    val `interface`: InterfaceProxy

    constructor() {
        this.`interface` = InterfaceProxy()
    }

    private constructor(parcel: Parcel) {
        // The !! makes unparcelling throw a NullPointerException if no interface was written.
        this.`interface` =
            parcel.readParcelable(
                InterfaceProxy::class.java.classLoader
            )!!
        parcel.readTypedList(this.peers, PeerProxy.CREATOR)
        // Unparcelled peers get no link to this holder until they are bound here.
        peers.forEach { it.bind(this) }
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(BadConfigException::class)
    fun resolve(): Config {
        val peers = this.peers.map {
            it.resolve()
        }

        return Config
            .Builder()
                .setInterface(this.`interface`.resolve())
                .addPeers(peers)
                .build()
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(`interface`, flags)
        dest.writeTypedList(peers)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigProxy> = ConfigProxyCreator()
    }

    class ConfigProxyCreator : Parcelable.Creator<ConfigProxy> {
        override fun createFromParcel(parcel: Parcel): ConfigProxy = ConfigProxy(parcel)
        override fun newArray(size: Int): Array<ConfigProxy?> = arrayOfNulls(size)
    }
}
