/*
 * Describes a place and moves it between Android components through a Parcel. writeToParcel writes
 * every field in constructor order, and createFromParcel in the companion reads the same sequence
 * back into the constructor arguments. Each nullable number, boolean, discount or tag list is
 * written with a 0/1 presence marker first, while strings are written directly. The two methods
 * must stay in the same order, because a Parcel is read by position and one mismatch shifts every
 * later value. Discount and Tag values use their own writeToParcel and createFromParcel.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable
import kg.kenguru.core.BASE_URL

/**
 * Extending FeedAdapterItem lets a place sit in a feed list beside other item kinds; isFavorite is
 * the only field that can change after construction.
 */
data class Place(
    val id: String?,
    val name: String?,
    val image: String?,
    val address: String?,
    var isFavorite: Boolean?,
    val discount: Discount? = null,
    val rating: Double?,
    val distance: Int?,
    val delivery: String?,
    val lat: String?,
    val lng: String?,
    val tags: List<Tag>? = listOf(),
    val logo: String?,
    val discount_count: Int?,
    val active: Boolean?,
    val closed_message: String?
) : FeedAdapterItem(), Parcelable {

    /**
     * Declared in the class body, so these are left out of equals, hashCode and the parcel, and
     * are rebuilt from logo and image after unparcelling. A missing logo or image gives null.
     */
    val logoUrl = logo?.let { BASE_URL + it }
    val imageUrl = image?.let { BASE_URL + it }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(address)
        // A boolean takes up to two ints: true gives 1,1, false gives 1,0 and null gives a single
        // 0.
        parcel.apply {
            isFavorite?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: kotlin.run {
                writeInt(0)
            }
        }
        discount?.let {
            parcel.writeInt(1)
            // Discount writes its own fields right after the marker, so its layout must match
            // Discount.createFromParcel.
            discount.writeToParcel(parcel, flags)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        rating?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        distance?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(delivery)
        parcel.writeString(lat)
        parcel.writeString(lng)
        tags?.let {
            parcel.writeInt(1)
            // The count follows the marker so the reader knows how many Tag records come next; an
            // empty list gives 1,0 and reads back as an empty list, not null.
            parcel.writeInt(tags.size)
            tags.forEach { it.writeToParcel(parcel, flags) }
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(logo)
        discount_count?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        active?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (active) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(closed_message)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object to rebuild a Place from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Place> {
        // Nullable values are preceded by a 0/1 presence marker, matching writeToParcel
        override fun createFromParcel(parcel: Parcel): Place {
            return Place(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Discount.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<Tag>().apply {
                    // If this count differs from what writeToParcel wrote, every field after the
                    // tags is read out of place.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(Tag.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()
            )
        }

        /**
         * Gives a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }

}
