/*
 * Menu category entry whose selection flag can change after it is created.
 */
package kg.kenguru.model

data class MenuCategory(val name: String, val sortedBy: String, val count: String, var isSelected: Boolean)
