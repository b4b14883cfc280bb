/*
 * Keeps a WireGuard interface's settings as plain text and lists, so they can be edited freely and
 * sent between Android components in a Parcel. Setters accept any text, because nothing is parsed
 * until resolve(); a BadConfigException therefore surfaces there. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.wireguard.config.BadConfigException
import com.wireguard.config.Interface
import com.wireguard.crypto.KeyPair

/**
 * Editable form of a WireGuard interface; resolve() builds the library's Interface.
 */
class InterfaceProxy() : Parcelable {
    /**
     * Empty until generateKeyPair() or setPrivateKey() fills it; resolve() parses only this key
     * and never publicKey.
     */
    private var privateKey: String = ""
    private var publicKey: String = ""
    private var addresses: String = ""
    private var vpnToken: String = ""
    var excludedApplications: List<String> = emptyList()
    var dnsServerValues: Array<String> = arrayOf()

    /**
     * Reads in writeToParcel's order; null strings come back as "" and a missing list or array
     * comes back empty.
     */
    private constructor(parcel: Parcel) : this() {
        privateKey = parcel.readString() ?: ""
        publicKey = parcel.readString() ?: ""
        addresses = parcel.readString() ?: ""
        vpnToken = parcel.readString() ?: ""
        excludedApplications = parcel.createStringArrayList() ?: emptyList()
        dnsServerValues = parcel.createStringArray() ?: arrayOf()
    }

    /**
     * Both keys come from one KeyPair, so the public key always matches the private key set here.
     */
    fun generateKeyPair() {
        val keyPair = KeyPair()
        privateKey = keyPair.privateKey
        publicKey = keyPair.publicKey
    }

    fun getPrivateKey(): String = privateKey

    fun setPrivateKey(key: String) {
        privateKey = key
    }

    fun getPublicKey(): String = publicKey

    fun setPublicKey(key: String) {
        publicKey = key
    }

    fun setAddresses(addresses: String) {
        this.addresses = addresses
    }

    fun setVpnToken(vpnToken: String) {
        this.vpnToken = vpnToken
    }

    @Throws(BadConfigException::class)
    fun resolve(): Interface = Interface.Builder()
        .parsePrivateKey(privateKey)
        .parseAddresses(addresses)
        .parseDnsServers(dnsServerValues.joinToString(","))
        .excludeApplications(excludedApplications)
        .setVpnToken(vpnToken)
        .build()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(privateKey)
        dest.writeString(publicKey)
        dest.writeString(addresses)
        dest.writeString(vpnToken)
        dest.writeStringList(excludedApplications)
        dest.writeStringArray(dnsServerValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InterfaceProxy> = object : Parcelable.Creator<InterfaceProxy> {
            override fun createFromParcel(parcel: Parcel): InterfaceProxy = InterfaceProxy(parcel)
            override fun newArray(size: Int): Array<InterfaceProxy?> = arrayOfNulls(size)
        }
    }
}
