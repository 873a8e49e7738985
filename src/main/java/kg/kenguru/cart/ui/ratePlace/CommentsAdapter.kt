/*
 * Shows a list of comment strings as tappable rows that toggle a check mark. The fragment either
 * replaces the whole list or appends to it. The checked state is kept only on each row's view, not
 * in the backing list.
 */
package kg.kenguru.cart.ui.ratePlace

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.cart.R
import kg.kenguru.core.createView

class CommentsAdapter : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {

    private val list = mutableListOf<String>()

    /**
     * Swaps in a new set of strings and redraws every row; the fragment calls this when the rating
     * moves between the like and dislike lists.
     */
    fun updateItems(items: List<String>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Adds the new strings after the current end of the list; items must not be null because of
     * the assertion. Example: with 3 rows and 2 new items, the range starts at index 3 with a
     * count of 2.
     */
    fun addItems(items: List<String>?) {
        val lastIndex = list.size
        list.addAll(items!!)
        notifyItemRangeChanged(lastIndex, items.size)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.rating_comments_layout))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val name: CheckedTextView = itemView.findViewById(R.id.name)

        init {
            name.setOnClickListener(this)
        }

        fun bind(item: String) {
            name.text = item
        }

        /**
         * Sets the checked flag and the check mark drawable together, so the icon always matches
         * the flag.
         */
        override fun onClick(v: View?) {
            if (name.isChecked) {
                name.isChecked = false
                name.setCheckMarkDrawable(null)
            } else {
                name.isChecked = true
                name.setCheckMarkDrawable(R.drawable.ic_checkmark)
            }
        }
    }
}
