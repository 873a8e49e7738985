/*
 * Wraps a dish with a mutable count and a hidden flag. It is parcelled as the dish's own fields
 * followed by two ints.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class Item(
    val item: ItemDish,
    var count: Int,
    val hidden: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        ItemDish.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        item.writeToParcel(parcel, flags)
        // Count is written before hidden, matching the constructor's read order.
        parcel.writeInt(count)
        parcel.writeInt(if (hidden) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(parcel)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
