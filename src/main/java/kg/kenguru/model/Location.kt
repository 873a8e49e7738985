/*
 * Holds a place with optional coordinates and makes it Parcelable; writeToParcel and the Parcel
 * constructor must keep the same field order. Each coordinate goes out as a marker, 0 for null or
 * 1 followed by the double. LocationItem embeds this same sequence inside its own parcel.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class Location (
    val lat: Double? = 0.0,
    val lng: Double? = 0.0,
    val address: String,
    var description: String? = "",
    val distance: String = "",
    val searchText: String = ""
    
) : Parcelable {
    /**
     * address, distance and searchText are read with !!, so they must have been written non-null;
     * description may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if(it==0) null else parcel.readDouble()},
        parcel.readInt().let { if(it==0) null else parcel.readDouble()},
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(this.lat==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeDouble(this.lat)
        }
        if(this.lng==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeDouble(this.lng)
        }
        parcel.writeString(address)
        parcel.writeString(description)
        parcel.writeString(this.distance)
        parcel.writeString(this.searchText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
