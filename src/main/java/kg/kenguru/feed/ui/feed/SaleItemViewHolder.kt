/*
 * Hosts one sale section inside an outer list: a title above a horizontal RecyclerView whose
 * SaleItemAdapter is created once per holder. Each bind reuses that adapter and swaps in the
 * section's places, sort key, title and count.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.feed.R
import kg.kenguru.feed.ui.OnRestaurantClickListener
import kg.kenguru.model.PlaceAdapterItem

class SaleItemViewHolder(
  listener: OnRestaurantClickListener,
  favoriteCb: ((Boolean, String) -> Unit)?,
  view: View
) :
  RecyclerView.ViewHolder(view) {
  private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
  private val title = itemView.findViewById<TextView>(R.id.title_sale)
  /**
   * One inner adapter per holder, kept across binds; addItems replaces its content when the holder
   * is recycled.
   */
  private val saleAdapter = SaleItemAdapter(listener, favoriteCb)

  fun bind(item: PlaceAdapterItem) {
    recyclerView.layoutManager = LinearLayoutManager(itemView.context).apply {
      orientation = LinearLayoutManager.HORIZONTAL
    }
    recyclerView.adapter = saleAdapter
    title.text = item.title
    // sortedBy becomes the adapter key, which the footer later sends as the SearchTag key; count
    // decides whether a footer is added.
    saleAdapter.addItems(item.places, item.sortedBy, item.title, item.count)
  }
}
