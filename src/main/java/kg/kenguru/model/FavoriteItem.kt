/*
 * Response wrapper pairing a success flag with one non-null FavoriteRestaurant payload.
 */
package kg.kenguru.model

data class FavoriteItem(
    val success: Boolean,
    val data: FavoriteRestaurant
)
