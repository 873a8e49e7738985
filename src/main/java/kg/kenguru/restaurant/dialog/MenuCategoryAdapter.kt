/*
 * A RecyclerView adapter that shows menu categories and passes the tapped category to `listener`.
 * `addItems` replaces the whole list, and each row's click handler looks up its item only when
 * tapped.
 */
package kg.kenguru.restaurant.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.MenuCategory

class MenuCategoryAdapter(private val listener: (MenuCategory) -> Unit) : RecyclerView.Adapter<MenuCategoryViewHolder>() {
   var list: MutableList<MenuCategory> = arrayListOf()

    override fun getItemCount(): Int = list.size

    /**
     * Clears and refills the list, then redraws all rows. A null argument throws at `!!` after the
     * list is already cleared.
     */
    fun addItems(newItems: List<MenuCategory>?) {
        list.clear()
        list.addAll(newItems!!)
        notifyDataSetChanged()
    }
    private fun getItem(position: Int): MenuCategory = list[position]

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuCategoryViewHolder {
        val vh = MenuCategoryViewHolder(viewGroup.createView(R.layout.restaurant_category_item))
        vh.itemView.setOnClickListener {
            // The position is read at click time, not at bind time, so rows still report the right
            // item after the list changes.
            val pos: Int = vh.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                listener(getItem(pos))
            }
        }
        return vh
    }


    override fun onBindViewHolder(holder: MenuCategoryViewHolder, position: Int) {
        holder.bind(list[position])

    }
}
