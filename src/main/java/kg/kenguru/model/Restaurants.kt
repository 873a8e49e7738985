/*
 * Pairs a success flag with one PlaceAdapterItem, where RestaurantItem holds a list.
 */
package kg.kenguru.model

data class Restaurants(
    val success: Boolean,
    val data: PlaceAdapterItem
)
