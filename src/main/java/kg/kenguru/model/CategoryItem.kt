/*
 * Menu list row holding a reassignable list of menu categories.
 */
package kg.kenguru.model

data class CategoryItem(
    var items: List<MenuCategory>
) : MenuAdapterItem()
