/*
 * Binds one feed row that shows a titled group of places. Each holder keeps one
 * RestaurantItemAdapter for its nested list, and every bind passes it the item's places, title,
 * count and a derived key.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.feed.R
import kg.kenguru.feed.ui.OnRestaurantClickListener
import kg.kenguru.model.PlaceAdapterItem

internal class PlaceItemViewHolder(listener: OnRestaurantClickListener, favoriteCb: ((Boolean, String) -> Unit)?, view: View) :
    RecyclerView.ViewHolder(view) {
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
    private val titleSale: TextView? = itemView.findViewById(R.id.title_sale)
    private val adapter = RestaurantItemAdapter(
        listener = listener, favoriteCb = favoriteCb
    )
    private var key: String? = ""

    fun bind(item: PlaceAdapterItem) {
        recyclerView.adapter = adapter
        titleSale?.text = item.title
        // The key is sortedBy alone when item.key is null or empty; otherwise the two are joined
        // by a slash, so sortedBy "rating" and key "top" give "rating/top".
        key = item.key.let {
            if (it.isNullOrEmpty()) {
                item.sortedBy
            } else {
                "${item.sortedBy}/${item.key}"
            }
        }
        adapter.addItems(item.places, item.title, key!!, item.count)
    }
}
