/*
 * Search tag that Android components can pass between each other as a Parcelable. writeToParcel
 * writes id, key, name and image as strings, then count behind a presence flag, and CREATOR reads
 * them back in that same order.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class SearchTag(
    val id: String? = "",
    var key: String,
    val name: String? = "",
    val image: String? = "",
    val count: Int? = 0
) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SearchTag> = object : Parcelable.Creator<SearchTag> {

            override fun createFromParcel(parcel : Parcel): SearchTag {
                // Reads must follow writeToParcel's order; key is always written non-null, hence
                // the assertion. For count, flag 1 then 5 yields 5, and flag 0 yields null.
                return SearchTag(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<SearchTag?> {
                // Returns a null-filled array of the requested size.
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        // 0 means the contents hold no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(image)
        // presence flag (0 = null, 1 = value follows) precedes the count
        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count)
        }
    }
}
