/*
 * Holds an order notification as three nullable strings and moves it between components as a
 * Parcelable or builds it from JSON. writeToParcel and the nested Creator must keep the same field
 * order. getNotification parses a JSON string with Moshi and returns null if parsing fails.
 */
package kg.kenguru.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

data class Notification(
    val orderId: String?,
    val actionType: String?,
    val comments: String?
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(actionType)
        parcel.writeString(comments)
    }

    class Creator : Parcelable.Creator<Notification> {
        override fun createFromParcel(source: Parcel): Notification {
            // Reads the strings in the order writeToParcel writes them, so reordering either side
            // swaps fields.
            return Notification(source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = Creator()

        val store = "store"
        val TYPE_RATE_PLACE = "rateStore"
        val category = "category"
        val recommendation = "recommendation"
        val TYPE_RATE_DRIVER = "rateDriver"

        /**
         * Builds a new Moshi instance on each call, with an RFC 3339 Date adapter, and turns any
         * exception into null.
         */
        fun getNotification(jsonString: String): Notification? {
            return try {
                Moshi.Builder()
                    .add(Date::class.java, Rfc3339DateJsonAdapter())
                    .build()
                    .adapter(Notification::class.java)
                    .fromJson(jsonString)

            } catch (ex: Exception) {
                null
            }

        }
    }
}
