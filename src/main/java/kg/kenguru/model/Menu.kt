/*
 * Menu section with dishes, sort key and title, usable as an adapter item.
 */
package kg.kenguru.model

data class Menu(val menu: List<Dish>, val sortedBy: String, val title: String) : MenuAdapterItem()
