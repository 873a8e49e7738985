/*
 * Callbacks for cart row taps, per-item count changes and deletion, keyed by id strings.
 */
package kg.kenguru.cart.ui.yourShoppingCart

interface OnCartItemClickListener {

    fun onItemClick(placeId:String)

    fun onItemIncrease(menuId: String, count: Int)

    fun onItemDecrease(menuId: String,count: Int)

    fun onItemDelete(itemId: String)
}
