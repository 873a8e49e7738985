/*
 * Holds one address row, looking up its two text views once at creation so bind only copies the
 * location's address and distance into them.
 */
package kg.kenguru.feed.ui.map

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.feed.R
import kg.kenguru.model.Location

class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val address: TextView = view.findViewById(R.id.address)
    val distance: TextView = view.findViewById(R.id.distance)

    fun bind(item: Location) {
        address.text = item.address
        distance.text = item.distance
    }
}
