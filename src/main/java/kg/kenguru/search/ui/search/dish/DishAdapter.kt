/*
 * Shows a mixed list of header rows and dish rows in a RecyclerView. getItemViewType returns
 * HEADER for each HeaderItem and ITEM for anything else. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the item to the type its holder expects. Lists are replaced
 * wholesale through addItems or updateItems, and each call redraws every row. Tapping a dish row
 * opens AddDishDialog with the shared listener, so the adapter never reports the choice itself.
 */
package kg.kenguru.search.ui.search.dish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.createView
import kg.kenguru.model.HeaderItem
import kg.kenguru.model.SearchDishItem
import kg.kenguru.search.R
import kg.kenguru.search.dialog.AddDishDialog

/**
 * View-type codes. They only need to differ from each other, so that getItemViewType and
 * onCreateViewHolder agree on which layout a row gets.
 */
val HEADER = 10

val ITEM = 20

class DishAdapter(
    val listener: OnDishClickListener<SearchDishItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only HeaderItem and SearchDishItem values. Any other type is classed as ITEM and would
     * fail the SearchDishItem cast in onBindViewHolder.
     */
    private val list: MutableList<Any> = mutableListOf()

    fun addItems(items: List<Any>?) {
        list.clear()
        // On null the list stays empty. Every row is redrawn.
        if (items != null) {
            list.addAll(items)
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows the same way addItems does, except that newItems must be non-null because
     * of the !!.
     */
    fun updateItems(newItems: List<Any>?) {
        list.clear()
        list.addAll(newItems!!)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (list[position] is HeaderItem) HEADER
        else ITEM
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> HeaderViewHolder(viewGroup.createView(R.layout.layout_search_dish_header))
            else -> ViewHolder(
                listener = listener,
                view = viewGroup.createView(R.layout.layout_search_dish_item)
            )
        }

    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        when (vh) {
            is HeaderViewHolder -> vh.bind(item as HeaderItem)
            is ViewHolder -> vh.bind(item as SearchDishItem)
        }
    }

    class ViewHolder(
        val listener: OnDishClickListener<SearchDishItem>,
        view: View
    ) : RecyclerView.ViewHolder(
        view
    ) {

        private val image = itemView.findViewById<SimpleDraweeView>(R.id.image)
        private val name = itemView.findViewById<TextView>(R.id.name)
        private val cost = itemView.findViewById<TextView>(R.id.cost)

        fun bind(item: SearchDishItem) {
            image.setImageURI(item.imageUrl)
            name.text = item.name
            cost.text = item.price
            // The listener is set again on every bind, so a recycled row opens the dialog for the
            // item it now shows rather than the one it showed before.
            itemView.setOnClickListener {
                AddDishDialog(
                    listener = listener,
                    item = item,
                    context = itemView.context
                ).show()
            }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val placeName = itemView.findViewById<TextView>(R.id.place_name)
        val foundItems = itemView.findViewById<TextView>(R.id.found_items)
        fun bind(item: HeaderItem) {
            placeName.text = item.title
            // The found_items string serves as a format pattern, and totalItems is its single
            // argument.
            val format = itemView.context.getString(R.string.found_items)
            foundItems.text = String.format(format, item.totalItems)
        }

    }
}
