package kg.kenguru.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable data class: equality compares all five fields, and instances can be passed through
 * Bundles.
 */
@Parcelize
data class DishCategory(
    val id: String,
    val title: String,
    val short_name: String,
    val description: String,
    val image: String
) : Parcelable
