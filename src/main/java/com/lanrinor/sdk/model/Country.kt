/*
 * Models a connectable country that Gson reads from keys such as country_iso and region_name, and
 * passes its name, ISO and id up to Connectable. It can be built from a CountryInternal or rebuilt
 * from a Parcel, and writeToParcel and CREATOR must keep the same field order.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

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
     * CountryInternal has no DNS field, so dnsName is left empty, and its lat and lon are wrapped
     * in a new Location, so loc is never null on this path.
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

    override fun describeContents(): Int = 0

    /**
     * Each write is read back in this exact order by createFromParcel, so reordering either side
     * shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(connectableIso)
        out.writeInt(connectableId)
        out.writeInt(countryCode)
        out.writeString(connectableName)
        out.writeString(dnsName)
        out.writeParcelable(loc, flags)
        out.writeTypedList(listOfRegions)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
            // A null string read back becomes empty, and a missing region list becomes an empty
            // list.
            override fun createFromParcel(parcel: Parcel): Country = Country(
                parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readString() ?: "",
                parcel.readString() ?: "", parcel.readParcelable(Location::class.java.classLoader),
                parcel.createTypedArrayList(Region.CREATOR) ?: listOf()
            )

            override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }
}
