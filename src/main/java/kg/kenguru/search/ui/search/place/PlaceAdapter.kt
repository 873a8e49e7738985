/*
 * Shows SearchPlace rows, each displaying the place name, and passes the tapped row's place to the
 * listener given at construction. Callers replace the whole list through addItems or updateItems.
 * Both clear and refill the same backing list, then redraw every row.
 */
package kg.kenguru.search.ui.search.place

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.model.SearchPlace
import kg.kenguru.search.R

class PlaceAdapter(private val listener: (SearchPlace) -> Unit) :
    RecyclerView.Adapter<PlaceAdapter.ViewHolder>() {

    /**
     * This is the only copy of the data that getItem and onBindViewHolder index into, so it must
     * change only together with a notify call.
     */
    private var list = mutableListOf<SearchPlace>()

    /**
     * Replaces the contents and redraws every row; a null list leaves the adapter empty.
     */
    fun addItems(newItems: List<SearchPlace>?) {
        list.clear()
        newItems?.let {
            list.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Same replace-and-redraw as addItems, but it takes a non-null list. The fragment sends search
     * results here and sends the initial results to addItems.
     */
    fun updateItems(items: List<SearchPlace>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): SearchPlace {
        return list[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(parent.createView(R.layout.search_item_place))
        holder.itemView.setOnClickListener {
            // The position is read at click time, not captured at bind, so the click reports
            // whatever row now sits there. RecyclerView's NO_POSITION (-1), seen while the data is
            // changing, is ignored.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition != -1) listener(getItem(adapterPosition))
        }
        return holder
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val placeName: TextView = itemView.findViewById(R.id.place_name)

        fun bind(item: SearchPlace) {
            placeName.text = item.name
        }
    }
}
