/*
 * Wraps a success flag and an optional Location and parcels them: success as 1 or 0, then a
 * presence marker and, when it is 1, Location's own fields written inline.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class LocationItem(val success: Boolean,
                        val data: Location? = null): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { it!=0 },
        parcel.readInt().let { if (it==0) null else Location.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        if (data==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocationItem> {
        override fun createFromParcel(parcel: Parcel): LocationItem {
            return LocationItem(parcel)
        }

        override fun newArray(size: Int): Array<LocationItem?> {
            return arrayOfNulls(size)
        }
    }
}
