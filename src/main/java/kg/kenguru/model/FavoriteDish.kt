/*
 * Response wrapper holding a success flag and a nullable list of favorite dishes that defaults to
 * empty.
 */
package kg.kenguru.model

data class FavoriteDish(
    val success: Boolean,
    val data: List<FavoriteDishItem>? = emptyList()
)
