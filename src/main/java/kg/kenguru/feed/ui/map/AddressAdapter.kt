/*
 * Lists locations in a RecyclerView and passes the tapped one to the listener; updateItems swaps
 * in a whole new list and redraws every row.
 */
package kg.kenguru.feed.ui.map

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feed.R
import kg.kenguru.model.Location

class AddressAdapter(
    val listener: (Location) -> Unit
) : RecyclerView.Adapter<LocationViewHolder>() {

    val items = mutableListOf<Location>()

    fun updateItems(list: List<Location>) {
        items.clear()
        items.addAll(list)
        // Redraws all rows because no per-item change is worked out.
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): Location = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder =
        LocationViewHolder(parent.createView(R.layout.search_item_address)).apply {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION comes back while the row is being removed or rebound, so the tap is
                // ignored rather than reading index -1.
                if (position != RecyclerView.NO_POSITION)
                    listener(getItem(position))
            }
        }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(items[position])
    }

}
