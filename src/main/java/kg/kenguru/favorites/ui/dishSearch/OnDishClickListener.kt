/*
 * Callback passing a clicked item and its chosen count onward.
 */
package kg.kenguru.favorites.ui.dishSearch

interface OnDishClickListener<T> {
    fun onItemClick(item: T, count: Int)
}
