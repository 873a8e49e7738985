/*
 * Row callbacks from the dish list: delete, add to cart, search.
 */
package kg.kenguru.favorites.ui.dish

import kg.kenguru.model.ItemDish

interface OnDishItemClickListener {
    fun onItemDelete(itemId: String)
    fun onItemAddToCart(item: ItemDish, count: Int)
    fun onItemSearch(query: String)
}
