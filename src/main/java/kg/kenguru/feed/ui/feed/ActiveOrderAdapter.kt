/*
 * Shows active orders (carts) as rows and reports a tapped cart to a callback. Carts enter through
 * addItems, and removeItem takes one out. Each row's holder fills a preview image, the store name,
 * the total price and the status from its cart.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.createView
import kg.kenguru.feed.R
import kg.kenguru.model.Cart

class ActiveOrderAdapter(
    private val listener: (Cart) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = mutableListOf<Cart>()

    /**
     * Appends after the current items, so with 3 items already held, 2 new ones fill positions 3
     * and 4. newItems must not be null.
     */
    fun addItems(newItems: List<Cart>?) {
        val oldCount = list.size
        list.addAll(newItems!!)
        notifyItemRangeChanged(oldCount, newItems.size)
    }

    fun removeItem(position: Int) {
        // NO_POSITION is ignored, so a stale holder position cannot remove an item.
        if (position != RecyclerView.NO_POSITION) {
            list.removeAt(position)
            notifyItemRemoved(position)
            // Refreshes the rows after the removed slot so their positions are rebound.
            notifyItemRangeChanged(position, list.size)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.layout_active_order_list_entry))
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        (vh as? ViewHolder)?.also {
            val cart = list[pos]
            it.bind(cart)
            it.itemView.setOnClickListener {
                // The position is read at click time, so a tap on a row that is being removed or
                // is not yet laid out does nothing. The cart captured at bind time is the one
                // passed on.
                vh.adapterPosition
                    .takeIf { p ->  p != RecyclerView.NO_POSITION }
                    ?.apply { listener(cart) }
            }
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val preview: SimpleDraweeView =
            itemView.findViewById(R.id.preview)
        private val totalPrice: TextView =
            itemView.findViewById(R.id.total_price)
        private val restaurantName: TextView =
            itemView.findViewById(R.id.restaurant_name)
        private val statusTV: TextView =
            itemView.findViewById(R.id.statusTextView)


        fun bind(item: Cart) {
            // Only the first store is shown. If stores is null, none of the four views is updated.
            item.stores?.apply {
                val storeItem = this.first()
                restaurantName.text = storeItem.store?.name
                totalPrice.text = item.totalPrice
                statusTV.text = item.status
                preview.setImageURI(storeItem.store?.imageUrl)
            }
        }
    }
}
