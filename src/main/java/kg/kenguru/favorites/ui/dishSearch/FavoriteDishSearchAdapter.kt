/*
 * View-type constants HEADER and ITEM that DishAdapter uses to tell rows apart.
 */
package kg.kenguru.favorites.ui.dishSearch

val HEADER = 10
val ITEM = 20
