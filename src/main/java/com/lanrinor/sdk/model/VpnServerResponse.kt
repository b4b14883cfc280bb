/*
 * Holds one region as Gson maps it from JSON: its country code, region id and name, its ServerItem
 * entries and an IPsec host.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName

data class VpnServerResponse(
    @SerializedName("country_iso")
    val countryIso: String,
    @SerializedName("region_id")
    val id: Int,
    @SerializedName("region_name")
    private val regionName: String,
    @SerializedName("vpns")
    val vpnServers: MutableList<ServerItem>,
    @SerializedName("ipsec")
    val ipsecHost: String
)
