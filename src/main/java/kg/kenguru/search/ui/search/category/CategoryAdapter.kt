/*
 * Shows search tags as a vertical list of text rows and passes a tapped tag to the listener given
 * at construction. The owning screen pushes whole lists through addItems or updateItems. Both
 * replace the backing list and redraw every row, so no partial update or diffing takes place.
 */
package kg.kenguru.search.ui.search.category

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.createView
import kg.kenguru.model.SearchTag
import kg.kenguru.search.R

class CategoryAdapter(private val listener: (SearchTag) -> Unit) :
        RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    private var list = mutableListOf<SearchTag>()


    /**
     * Replaces the whole list and redraws every row, and a null argument leaves it empty.
     */
    fun addItems(newItems: List<SearchTag>?) {
        list.clear()
        newItems?.let {
            list.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Does the same full replacement as addItems, but takes a non-null list.
     */
    fun updateItems(items: List<SearchTag>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    private fun getItem(position: Int) = list[position]

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = viewGroup.createView(R.layout.search_item_tag)
        return ViewHolder(view).apply {
            itemView.setOnClickListener {
                // The position is read at click time, not bind time. A row that was removed from
                // the adapter reports NO_POSITION, and its click is ignored.
                val position = adapterPosition
                if(position!=RecyclerView.NO_POSITION) listener(getItem(position))
            }
        }

    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once per holder, so bind only has to set the text.
         */
        private val tagName: TextView = itemView.findViewById(R.id.tag_name)

        fun bind(item: SearchTag) {
            tagName.text = item.name

        }

    }


}
