package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A store's tag (a kind of food or service) as the store and place JSON carry it.
 */
data class Tag(
    val id: String?,
    val name: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel) = Tag(parcel.readString(), parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Tag>(size)
    }
}
