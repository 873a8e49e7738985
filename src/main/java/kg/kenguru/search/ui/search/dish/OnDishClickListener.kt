/*
 * Callback for dish rows: item taps with a count, and cart taps.
 */
package kg.kenguru.search.ui.search.dish

interface OnDishClickListener<T> {
    fun onItemClick(item: T, count: Int)
    fun onShopCartClick()
}
