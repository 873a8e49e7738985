/*
 * Contract for category list adapters: replace the items, optionally with a new click callback,
 * set the callback alone, or append items.
 */
package kg.kenguru.restaurant.ui.categoriesRV

import kg.kenguru.model.MenuCategory

interface CategoryRVAdapterImpl {
    fun setData(items: List<MenuCategory>, listener: ((MenuCategory) -> Unit)?)
    fun setData(items: List<MenuCategory>)
    fun setOnClickListener(listener: ((MenuCategory) -> Unit)?)
    fun updateData(items: List<MenuCategory>)
}
