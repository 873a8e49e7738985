/*
 * Order record that can also be a cart list row and can be passed between Android components
 * through a Parcel. writeToParcel and Creator.createFromParcel must handle fields in the same
 * order: eight required strings, then stores, address, canceled_reason, didReview, pick_up_price
 * and pick_up_option. Nullable lists and Booleans go out as a 0/1 presence flag, followed by the
 * value only when present.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable

data class Cart(
    val id: String,
    val status: String,
    val totalPrice: String,
    val deliveryPrice: String,
    val deliveryDate: String,
    val foodPrice: String,
    val totalPriceWithDiscount: String,
    val discount: String,
    val stores: List<StoreItem>?,
    val address: String?,
    val canceled_reason: String?,
    val didReview: Boolean?,
    val pick_up_price: String?,
    val pick_up_option: Boolean?
) : CartAdapterItem(), Parcelable {

    override fun describeContents(): Int {
        // Zero marks that the parcel carries no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(totalPrice)
        parcel.writeString(deliveryPrice)
        parcel.writeString(deliveryDate)
        parcel.writeString(foodPrice)
        parcel.writeString(totalPriceWithDiscount)
        parcel.writeString(discount)
        // A null list writes only flag 0; otherwise flag 1, the size, then each StoreItem, e.g.
        // two stores give 1, 2, item, item.
        if (stores == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stores.size)
            stores.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(address)
        parcel.writeString(canceled_reason)
        // A present Boolean takes two ints, 1 then 1 for true or 0 for false; a null takes a
        // single 0.
        if (didReview == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (didReview) 1 else 0)
        }
        parcel.writeString(pick_up_price)
        if (pick_up_option == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (pick_up_option) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<Cart> {
        override fun createFromParcel(parcel: Parcel): Cart {
            val id = parcel.readString()
            val status = parcel.readString()
            val totalPrice = parcel.readString()
            val deliveryPrice = parcel.readString()
            val deliveryDate = parcel.readString()
            val foodPrice = parcel.readString()
            val totalPriceWithDiscount = parcel.readString()
            val discount = parcel.readString()
            // The presence flag is read first; a nonzero flag is followed by the count used to
            // build that many StoreItems from the same parcel.
            val stores: List<StoreItem>? = if (parcel.readInt() == 0) {
                null
            } else {
                MutableList(parcel.readInt()) {
                    StoreItem.CREATOR.createFromParcel(parcel)
                }
            }
            val address = parcel.readString()
            val canceledReason = parcel.readString()
            val didReview = if (parcel.readInt() == 0) {
                null
            } else {
                // Any nonzero value reads as true.
                parcel.readInt() != 0
            }
            val pickUpPrice = parcel.readString()
            val pickUpOption = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt() != 0
            }
            // Required strings are asserted non-null with !!, so a parcel holding null there makes
            // this throw.
            return Cart(
                id = id!!,
                status = status!!,
                totalPrice = totalPrice!!,
                deliveryPrice = deliveryPrice!!,
                deliveryDate = deliveryDate!!,
                foodPrice = foodPrice!!,
                totalPriceWithDiscount = totalPriceWithDiscount!!,
                discount = discount!!,
                stores = stores,
                address = address,
                canceled_reason = canceledReason,
                didReview = didReview,
                pick_up_price = pickUpPrice,
                pick_up_option = pickUpOption
            )
        }

        override fun newArray(size: Int): Array<Cart?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup reads by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Cart> = Creator()
    }
}
