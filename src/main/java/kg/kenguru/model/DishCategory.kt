/*
 * Parcelable dish category whose five string fields are written to and read from a Parcel in one
 * fixed order.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class DishCategory(
    val id: String,
    val title: String,
    val short_name: String,
    val description: String,
    val image: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes id, title, short_name, description and image in that order; createFromParcel
        // reads them back by position, so both lists must change together.
        listOf(id, title, short_name, description, image).forEach { parcel.writeString(it) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DishCategory> {
        override fun createFromParcel(parcel: Parcel) = DishCategory(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<DishCategory>(size)
    }
}
