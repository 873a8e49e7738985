/*
 * Titled group of places with a sort label; places is nullable and defaults to empty.
 */
package kg.kenguru.model

data class FavoriteRestaurant(
    val places: List<Place>? = emptyList(),
    val sortedBy: String,
    val title: String
)
