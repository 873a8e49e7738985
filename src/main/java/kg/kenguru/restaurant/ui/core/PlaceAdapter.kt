package kg.kenguru.restaurant.ui.core

/**
 * View type ids; each must stay distinct so RecyclerView picks the matching holder.
 */
const val HEADER = 10
const val ITEM = 20
const val PROGRESSBAR = 30
const val PLACE_INFO = 40
const val DISCOUNT = 50
const val CATEGORY = 60
