/*
 * Store carries a shop's display data and can be flattened into an Android Parcel and rebuilt from
 * it. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so the
 * two must be changed together. The nullable Boolean, Double and tag list are each preceded by an
 * int flag, where 0 means null and anything else means a value follows.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable
import kg.kenguru.core.BASE_URL

data class Store(
    val id: String,
    val name: String,
    val image: String? = "",
    val logo: String? = "",
    var isFavorite: Boolean? = false,
    val rating: Double?,
    val delivery: String?,
    val tags: List<Tag>? = emptyList()
) : Parcelable {
    /**
     * These URLs are body properties, so they are never parcelled and are rebuilt from image and
     * logo on each construction; a null image becomes the text null after BASE_URL.
     */
    val imageUrl = "${BASE_URL}$image"
    val logoUrl = "${BASE_URL}$logo"

    /**
     * id and name are read with !!, so a parcel holding null in either slot throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else {
            // The tag count follows the presence flag, and each Tag must read back exactly the
            // bytes its own writeToParcel wrote, or every later field shifts.
            val size = parcel.readInt()
            ArrayList<Tag>(size).apply {
                repeat(size) {
                    add(Tag.CREATOR.createFromParcel(parcel))
                }
            }
        }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(logo)
        // For example, true is written as 1, 1, false as 1, 0, and null as a single 0.
        isFavorite?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        rating?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(delivery)
        tags?.let {
            parcel.writeInt(1)
            // The size goes before the elements so the reader knows how many Tags to create.
            parcel.writeInt(it.size)
            it.forEach { t ->
                t.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(parcel)
        }

        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }
}
