/*
 * RecyclerView adapter for a dish search list that mixes header rows and dish rows in one list of
 * Any. getItemViewType picks HEADER for HeaderItem entries and ITEM for every other entry.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts each entry to the
 * type its holder expects. Tapping a dish row opens an AddDishDialog, which reports the chosen
 * quantity to the adapter's listener.
 */
package kg.kenguru.favorites.ui.dishSearch

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.createView
import kg.kenguru.favorites.R
import kg.kenguru.model.HeaderItem
import kg.kenguru.model.SearchDishItem

internal class DishAdapter(val listener: OnDishClickListener<SearchDishItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list = mutableListOf<Any>()

    /**
     * Replaces the whole content and redraws every row. A null list leaves the adapter empty.
     */
    fun addItems(items: List<Any>?) {
        list.clear()
        items?.let {
            list.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a HeaderItem is treated as a dish row, so such entries must be
        // SearchDishItem; otherwise the cast in onBindViewHolder throws ClassCastException.
        return if (list[position] is HeaderItem) HEADER else ITEM
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER)
            HeaderViewHolder(viewGroup.createView(R.layout.layout_search_dish_header))
        else
            ViewHolder(listener, viewGroup.createView(R.layout.layout_search_dish_item))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (vh is HeaderViewHolder) {
            vh.bind(item as HeaderItem)
        } else if (vh is ViewHolder) {
            vh.bind(item as SearchDishItem)
        }
    }

    internal class ViewHolder(val listener: OnDishClickListener<SearchDishItem>, view: View) : RecyclerView.ViewHolder(view) {
        private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val cost: TextView = itemView.findViewById(R.id.cost)

        fun bind(item: SearchDishItem) {
            image.setImageURI(item.imageUrl)
            name.text = item.name
            cost.text = item.price
            // A new dialog is built on every tap for the item from the latest bind, so a recycled
            // holder opens the dish it currently shows.
            itemView.setOnClickListener { AddDishDialog(listener, item, itemView.context).show() }
        }
    }

    internal class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val placeName: TextView = itemView.findViewById(R.id.place_name)
        val foundItems: TextView = itemView.findViewById(R.id.found_items)

        fun bind(item: HeaderItem) {
            placeName.text = item.title
            val text = itemView.context.getString(R.string.found_items)
            // Puts totalItems into the found_items format string, e.g. a count of 5 fills its
            // placeholder with 5.
            foundItems.text = String.format(text, item.totalItems)
        }
    }
}
