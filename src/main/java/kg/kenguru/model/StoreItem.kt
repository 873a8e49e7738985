/*
 * StoreItem groups one store's cart items and price strings as a cart adapter entry and is
 * Parcelable. The nested Store and the Item list are written inline after presence flags, and the
 * Parcel constructor reads them back in the same order as writeToParcel.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class StoreItem(
    val store: Store?,
    val items: List<Item>? = listOf(),
    val totalPrice: String,
    val deliveryPrice: String,
    val foodPrice: String,
    val discount: String,
    val deliveryDate: String? = "",
) : Parcelable, CartAdapterItem() {
    /**
     * This flag lies outside the primary constructor, so it is not parcelled, resets to false when
     * rebuilt, and is ignored by equals, hashCode and copy.
     */
    var isExpanded = false

    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            // Store(parcel) consumes the nested store's fields directly after the flag, matching
            // store.writeToParcel below.
            if (it == 0) null
            else Store(parcel)
        },
        parcel.readInt().let {
            if (it == 0) null else {
                val size = parcel.readInt()
                ArrayList<Item>(size).apply {
                    repeat(size) {
                        add(Item.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        store?.let {
            parcel.writeInt(1)
            store.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { t ->
                t.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(totalPrice)
        parcel.writeString(deliveryPrice)
        parcel.writeString(foodPrice)
        parcel.writeString(discount)
        parcel.writeString(deliveryDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StoreItem> {
        override fun createFromParcel(parcel: Parcel): StoreItem {
            return StoreItem(parcel)
        }

        override fun newArray(size: Int): Array<StoreItem?> {
            return arrayOfNulls(size)
        }
    }
}
