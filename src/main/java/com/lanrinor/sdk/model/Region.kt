/*
 * Describes one region from the region endpoint, filled by Gson through the serialized names and
 * passing its name, ISO code and ID up to Connectable. It implements Parcelable by hand, so
 * writeToParcel and the nested Creator must keep the same order: ISO, ID, name, DNS prefix, tier,
 * then an optional location.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Region object for the region endpoint
 */
data class Region(
    @field:SerializedName("country_iso")
    override var connectableIso: String = "",

    @field:SerializedName("id")
    override var connectableId: Int = 0,

    @field:SerializedName("region_name")
    override var connectableName: String = "",

    @field:SerializedName("dns_prefix")
    var dnsPrefix: String = "",

    @field:SerializedName("tier")
    var tier: Int = 0,

    @field:SerializedName("location")
    var loc: Location? = null
) : Connectable(connectableName, connectableIso, connectableId) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(connectableIso)
        out.writeInt(connectableId)
        out.writeString(connectableName)
        out.writeString(dnsPrefix)
        out.writeInt(tier)
        val loc = this.loc
        // A 0 or 1 marker comes before the location so the reader knows whether Location data
        // follows; a null location writes only the 0.
        if (loc == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            loc.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<Region> {
        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads the fields in the order writeToParcel wrote them, and turns null strings into
         * empty strings to match the defaults.
         */
        override fun createFromParcel(parcel: Parcel): Region {
            return Region(
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt(),
                if (parcel.readInt() == 0) null else Location.CREATOR.createFromParcel(parcel)
            )
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Region> = Creator()
    }
}
