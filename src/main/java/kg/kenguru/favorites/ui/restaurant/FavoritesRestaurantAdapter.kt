/*
 * Keeps its own list of favorite places and binds each one into a row view holder. Every row
 * reports taps to the listener given at construction. The list changes only through addItems,
 * which swaps the contents and redraws all rows.
 */
package kg.kenguru.favorites.ui.restaurant

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.createView
import kg.kenguru.favorites.R
import kg.kenguru.model.Place

class FavoritesRestaurantAdapter(val listener: OnItemClickListener) : RecyclerView.Adapter<RestaurantItemViewHolder>() {

    /**
     * Owned by the adapter and read by both getItemCount and onBindViewHolder, so it must only
     * change together with a notify call.
     */
    private val list = mutableListOf<Place>()

    /**
     * Replaces the whole list rather than appending, and redraws every row. A null argument
     * throws at the `!!`.
     */
    fun addItems(newItems: List<Place>?) {
        list.clear()
        list.addAll(newItems!!)
        notifyDataSetChanged()
    }

    /**
     * Every row gets the same listener, so a tap on any row reaches one handler with that row's
     * Place.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = RestaurantItemViewHolder(listener,
        viewGroup.createView(R.layout.favourites_restaurant_item)
    )

    override fun onBindViewHolder(holder: RestaurantItemViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size
}
