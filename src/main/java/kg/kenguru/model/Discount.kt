package kg.kenguru.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class Discount(
    val id: String,
    val title: String,
    val description: String,
    val amount: Int
) : Parcelable
