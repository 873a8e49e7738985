/*
 * Contract for a row that shows one menu category and reports taps on it.
 */
package kg.kenguru.restaurant.ui.categoriesRV

import kg.kenguru.model.MenuCategory

interface CategoryViewHolderImpl {
    fun bind(model: MenuCategory, listener: ((MenuCategory) -> Unit)?)
}
