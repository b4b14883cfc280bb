/*
 * Holds a country as Gson reads it from keys like iso, name, lat and lon, and is the source that
 * Country's secondary constructor turns into a Country with a Location. It round-trips through a
 * Parcel by writing its fields in order and reading them back in that same order.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CountryInternal(
    @SerializedName("iso") var iso: String = "",
    @SerializedName("id") var id: Int = 0,
    @SerializedName("code") var code: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("lat") var lat: Double = 0.0,
    @SerializedName("lon") var lon: Double = 0.0,
    var listOfRegions: List<Region> = listOf()
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Order must match createFromParcel, and lat and lon go as raw doubles rather than a Location.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(iso)
        out.writeInt(id)
        out.writeInt(code)
        out.writeString(name)
        out.writeDouble(lat)
        out.writeDouble(lon)
        out.writeTypedList(listOfRegions)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CountryInternal> = object : Parcelable.Creator<CountryInternal> {
            override fun createFromParcel(parcel: Parcel): CountryInternal = CountryInternal(
                parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readString() ?: "",
                parcel.readDouble(), parcel.readDouble(), parcel.createTypedArrayList(Region.CREATOR) ?: listOf()
            )

            override fun newArray(size: Int): Array<CountryInternal?> = arrayOfNulls(size)
        }
    }
}
