package kg.kenguru.restaurant.ui.restaurants

import androidx.recyclerview.widget.DiffUtil
import kg.kenguru.model.Place

/** Places are the same item when their ids match, and unchanged when they are equal. */
class PlacesDiffCallback : DiffUtil.ItemCallback<Place>() {
    override fun areItemsTheSame(oldItem: Place, newItem: Place) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Place, newItem: Place) = oldItem == newItem
}
