/*
 * Menu list item for one dish, including its price, discount and cart count.
 */
package kg.kenguru.model

import kg.kenguru.core.BASE_URL

data class Dish(

    val id: String,
    val name: String,
    val description: String,
    val notification: String,
    val image: String,
    val mass: String,
    val price: String,
    var isFavorite: Boolean,
    val cook_time: String = "",
    val discount: Discount?,
    val hidden: Boolean,
    val price_with_discount: String = "",
    var inCartCount: Int?

) : MenuAdapterItem() {
    /**
     * Built once at construction by prefixing BASE_URL to image; as a body property it stays out
     * of equals and hashCode.
     */
    val imageUrl = BASE_URL + image
}
