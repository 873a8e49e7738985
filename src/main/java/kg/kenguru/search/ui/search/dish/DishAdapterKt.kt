@file:JvmName("DishAdapterKt")

package kg.kenguru.search.ui.search.dish

/**
 * View type ids for DishAdapter. They must differ, because any type other than HEADER creates an
 * item holder.
 */
val HEADER = 10

val ITEM = 20
