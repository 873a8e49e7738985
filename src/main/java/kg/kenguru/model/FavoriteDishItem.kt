/*
 * Pairs a store with a dish as one row and makes the pair Parcelable. It writes the store's fields
 * and then the dish's fields into the same parcel, so reading must follow that order exactly.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class FavoriteDishItem(
    val store: Store,
    val item: ItemDish
) : FavoriteDishAdapterItem(), Parcelable {
    /**
     * Reads Store first and then ItemDish, matching the writeToParcel order; swapping them would
     * misread the parcel's bytes.
     */
    constructor(parcel: Parcel) : this(
        Store.CREATOR.createFromParcel(parcel),
        ItemDish.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        store.writeToParcel(parcel, flags)
        item.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavoriteDishItem> {
        override fun createFromParcel(parcel: Parcel): FavoriteDishItem {
            return FavoriteDishItem(parcel)
        }

        override fun newArray(size: Int): Array<FavoriteDishItem?> {
            return arrayOfNulls(size)
        }
    }
}
