package kg.kenguru.favorites.ui.restaurant

import kg.kenguru.model.Place

/**
 * Callback through which a tapped row reports its Place to the fragment.
 */
interface OnItemClickListener {

    fun onItemClick(item: Place)

}
