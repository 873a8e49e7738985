/*
 * Parcelable discount record, written field by field into a Parcel and rebuilt by CREATOR.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

class Discount(
    val id: String,
    val title: String,
    val description: String,
    val amount: Int
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel: three strings, then the
     * int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(amount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Discount> {
        /**
         * Each !! throws if a string reads back as null.
         */
        override fun createFromParcel(parcel: Parcel) =
            Discount(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<Discount>(size)
    }
}
