/*
 * Callbacks for tapping a place, reloading, or showing all places under one tag.
 */
package kg.kenguru.feed.ui

import android.view.View
import kg.kenguru.model.Place
import kg.kenguru.model.SearchTag

interface OnRestaurantClickListener {
    fun onItemClick(item: Place)
    fun onReloadClick(view: View)
    fun onShowAllClick(sortedBy: SearchTag)
}
