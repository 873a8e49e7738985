/*
 * Pairs a success flag with a non-null list of PlaceAdapterItem.
 */
package kg.kenguru.model

data class RestaurantItem(
    val success: Boolean,
    val data: List<PlaceAdapterItem>
)
