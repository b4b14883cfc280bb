/*
 * Holds one VPN server endpoint as Gson maps it from JSON, with each field bound to its serialized
 * key and "_type" read into type.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

data class ServerItem(
        @SerializedName("host")
        val host: String,
        @SerializedName("port")
        val port: Int,
        @SerializedName("protocol")
        val protocol: String,
        @SerializedName("url")
        val url: String,
        @SerializedName("wireguardPublicKey")
        val wireguardPublicKey: String,
        @SerializedName("_type")
        val type: String
)
