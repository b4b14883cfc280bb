package com.lanrinor.sdk.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Country(
    @SerializedName("country_iso") override var connectableIso: String = "",
    @SerializedName("id") override var connectableId: Int = 0,
    @SerializedName("code") var countryCode: Int = 0,
    @SerializedName("region_name") override var connectableName: String = "",
    @SerializedName("dns_prefix") var dnsName: String = "",
    @SerializedName("location") var loc: Location? = null,
    var listOfRegions: List<Region> = listOf()
) : Connectable(connectableName, connectableIso, connectableId) {

    /**
     * CountryInternal has no DNS prefix, so dnsName stays empty; lat and lon always give a
     * non-null Location here, even when both are 0.0.
     */
    constructor(
        countryInternal: CountryInternal
    ) : this(
        countryInternal.iso,
        countryInternal.id,
        countryInternal.code,
        countryInternal.name,
        "",
        Location(countryInternal.lat, countryInternal.lon),
        countryInternal.listOfRegions
    )
}
