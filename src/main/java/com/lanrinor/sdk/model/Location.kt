/*
 * Coordinates that Gson reads from "lat"/"lon" and that Android can pass in a Parcel; the
 * constructor defaults both to 0.0.
 */
package com.lanrinor.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("lat") val lat: Double = 0.0,
    @SerializedName("lon") val lon: Double = 0.0
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(lat)
        out.writeDouble(lon)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            // Kotlin evaluates arguments left to right, so the first double read is lat and the
            // second is lon, matching writeToParcel.
            override fun createFromParcel(parcel: Parcel): Location = Location(parcel.readDouble(), parcel.readDouble())
            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
