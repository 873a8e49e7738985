@file:JvmName("OrderHistoryAdapterKt")

package kg.kenguru.cart.ui.orderHistory

/**
 * These are the view type ids returned by getItemViewType. onCreateViewHolder picks the holder by
 * value.
 */
const val ITEM = 10
const val PROGRESSBAR = 20
const val ERROR_MESSAGE = 40
const val EMPTY = 30
