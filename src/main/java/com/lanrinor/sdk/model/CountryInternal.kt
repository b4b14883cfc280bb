package com.lanrinor.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Reads flat keys iso, name, lat and lon, where Country uses country_iso, region_name and a nested
 * location.
 */
@Parcelize
data class CountryInternal(
    @SerializedName("iso") var iso: String = "",
    @SerializedName("id") var id: Int = 0,
    @SerializedName("code") var code: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("lat") var lat: Double = 0.0,
    @SerializedName("lon") var lon: Double = 0.0,
    var listOfRegions: List<Region> = listOf()
) : Parcelable
