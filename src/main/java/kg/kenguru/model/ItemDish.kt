/*
 * Holds one dish's fields and makes it Parcelable: writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, which CREATOR calls, reads them back in that same order.
 * Nullable booleans and list entries are written as a 0 or 1 presence marker followed by the
 * value. Each marker read must therefore be paired with its conditional read, or every later field
 * is misread.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable
import kg.kenguru.core.BASE_URL

data class ItemDish (
    val id: String,
    val name: String,
    val image: String,
    val price: String,
    val description: String? = "",
    val notification: String? = "",
    val mass: String? = " ",
    val categories: List<DishCategory?> = emptyList(),
    val isFavorite: Boolean? = false,
    val hidden: Boolean? = false,
    val price_with_discount: String = ""
) : Parcelable {
    /**
     * Computed once at construction and declared outside the primary constructor, so it is not
     * parcelled and not part of equals, hashCode, copy or toString. After unparcelling it is
     * rebuilt from image.
     */
    val imageUrl = BASE_URL + image


    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        mutableListOf<DishCategory?>().apply {
            // Reads the count written by writeToParcel, then a marker for each entry: 0 gives a
            // null slot, and anything else reads a DishCategory in place. For example, [cat, null]
            // is read from 2, 1, cat's fields, 0.
            repeat(parcel.readInt()) {
                add(
                    if (parcel.readInt() == 0) null
                    else DishCategory.CREATOR.createFromParcel(parcel)
                )
            }
        },
        parcel.readInt().let{ if(it==0) null else parcel.readInt() != 0},
        parcel.readInt().let{ if(it==0) null else parcel.readInt() != 0},
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(name)
            writeString(image)
            writeString(price)
            writeString(description)
            writeString(notification)
            writeString(mass)
            writeInt(categories.size)
            categories.forEach {
                if (it == null) {
                    writeInt(0)
                    return@forEach
                }
                writeInt(1)
                it.writeToParcel(parcel, flags)
            }
            if (isFavorite == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(if (isFavorite) 1 else 0)
            }
            if (hidden == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(if (hidden) 1 else 0)
            }
            writeString(price_with_discount)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemDish> {
        override fun createFromParcel(parcel: Parcel): ItemDish {
            return ItemDish(parcel)
        }

        override fun newArray(size: Int): Array<ItemDish?> {
            return arrayOfNulls(size)
        }
    }
}
