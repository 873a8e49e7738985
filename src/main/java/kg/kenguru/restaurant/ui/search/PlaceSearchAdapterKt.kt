@file:JvmName("PlaceSearchAdapterKt")

package kg.kenguru.restaurant.ui.search

/**
 * These are the view type ids, and the three values must stay distinct.
 */
const val ITEM: Int = 10

const val PROGRESSBAR: Int = 20

const val HEADER: Int = 30
