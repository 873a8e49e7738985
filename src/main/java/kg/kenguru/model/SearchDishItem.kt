/*
 * Describes one dish found by a search; most optional fields are nullable with defaults.
 */
package kg.kenguru.model

import kg.kenguru.core.BASE_URL

data class SearchDishItem (
    val id: String,
    val name: String,
    val image: String,
    val price: String,
    val description: String? = "",
    val notification: String? = "",
    val mass: String? = " ",
    val categories: List<DishCategory> = listOf(),
    val isFavorite: Boolean? = false,
    val hidden: Boolean? = false,
    val price_with_discount: String = "") {
    /**
     * Built once at construction by putting BASE_URL before image; as a body property it is left
     * out of equals, hashCode and toString.
     */
    val imageUrl = BASE_URL + image
}
