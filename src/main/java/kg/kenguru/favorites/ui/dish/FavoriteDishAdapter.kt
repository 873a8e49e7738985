/*
 * A RecyclerView adapter for favourite dishes, where each row shows the dish name, its store name
 * and the store logo. Rows forward clicks to the shared OnDishItemClickListener. The cart icon
 * opens AddDishDialog for the dish, and the search icon passes the dish name. removeItem reports
 * the deleted dish id before it drops the row.
 */
package kg.kenguru.favorites.ui.dish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import kg.kenguru.core.createView
import kg.kenguru.favorites.R
import kg.kenguru.model.FavoriteDishItem

class FavoriteDishAdapter(
    val listener: OnDishItemClickListener
) : RecyclerView.Adapter<FavoriteDishAdapter.ViewHolder>() {

    /**
     * The backing list is private, so it changes only through addItems and removeItem.
     */
    private val list: ArrayList<FavoriteDishItem> = ArrayList()

    /**
     * Replaces the list instead of appending to it, and redraws every row; a null list empties it.
     */
    fun addItems(newItems: List<FavoriteDishItem>?) {
        list.clear()
        if (newItems != null) {
            list.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        // Reads the item before removeAt, because afterwards the position would point to the next
        // dish; this way the listener gets the id of the removed dish.
        listener.onItemDelete(getItem(position).item.id)
        list.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed position onward, so their views match the shifted
        // list.
        notifyItemRangeChanged(position, list.size)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(listener, viewGroup.createView(R.layout.favourites_dish_item))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class ViewHolder(
        val listener: OnDishItemClickListener,
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val dishName: TextView = itemView.findViewById(R.id.dish_name)
        private val placeName: TextView = itemView.findViewById(R.id.place_name)
        private val logo: SimpleDraweeView = itemView.findViewById(R.id.logo)
        private val addToCart: ImageView = itemView.findViewById(R.id.add_to_cart)
        private val search: ImageView = itemView.findViewById(R.id.search)

        fun bind(item: FavoriteDishItem) {
            dishName.text = item.item.name
            placeName.text = item.store.name
            logo.setImageURI(item.store.logoUrl)

            // The click listeners are set again on every bind because holders are recycled for
            // other dishes.
            addToCart.setOnClickListener {
                AddDishDialog(listener, item.item, itemView.context).show()
            }
            search.setOnClickListener { listener.onItemSearch(item.item.name) }
        }
    }

    private fun getItem(position: Int): FavoriteDishItem {
        return list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
