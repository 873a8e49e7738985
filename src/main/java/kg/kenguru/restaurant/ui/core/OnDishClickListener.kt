/*
 * Callback receiving an item together with an integer count; PlaceAdapter passes it to
 * AddDishDialog for dishes.
 */
package kg.kenguru.restaurant.ui.core

interface OnDishClickListener<T> {
    fun onItemClick(item: T, count: Int)
}
