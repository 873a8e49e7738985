/*
 * Wraps one Cart with a success flag; also declares a top-level activeOrders list.
 */
package kg.kenguru.model

data class CartItem(
    val success: Boolean,
    val data: Cart
) : CartAdapterItem()
var activeOrders: List<Cart> = emptyList()
