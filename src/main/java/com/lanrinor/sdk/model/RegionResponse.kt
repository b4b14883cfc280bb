/*
 * Maps one region entry from a response to its ISO code, ID, name, the server list for that region
 * and an IPsec host; regionName is private to this class.
 */
package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName
import com.lanrinor.pub.aidl.VpnServerItem

data class RegionResponse(
        @field:SerializedName("country_iso")
        val countryIso: String,

        @field:SerializedName("region_id")
        val id: Int,

        @field:SerializedName("region_name")
        private val regionName: String,

        /** A server list specific to this region  */
        @field:SerializedName("vpns")
        val servers: List<VpnServerItem>,

        @field:SerializedName("ipsec")
        val ipsecHost: String
)
