/*
 * Recycler adapter that lists the items of an order: items are only ever appended through addItems
 * into an internal list, and each row's holder copies one item's name, price, count and image URL
 * into its views.
 */
package kg.kenguru.cart.ui.orderDetail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.exception.CartException
import kg.kenguru.core.createView
import kg.kenguru.model.Item

class OrderDetailAdapter : RecyclerView.Adapter<OrderDetailAdapter.ItemViewHolder>() {

    private val list = ArrayList<Item>()

    /**
     * Null input adds nothing and notifies an empty range; for example, with 3 rows already shown,
     * adding 2 items inserts them at positions 3 and 4.
     */
    fun addItems(newItems: List<Item>?) {
        val startPosition = list.size
        list.addAll(newItems ?: emptyList())
        notifyItemRangeInserted(startPosition, newItems?.size ?: 0)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(viewGroup.createView(R.layout.layout_order_detail_entry))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * Looks up its four views once when created, so rebinding on scroll only sets text and the
     * image.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val preview: SimpleDraweeView = itemView.findViewById(R.id.preview)
        private val price: TextView = itemView.findViewById(R.id.price)
        private val count: TextView = itemView.findViewById(R.id.count_Item)
        private val restaurantName: TextView = itemView.findViewById(R.id.restaurant_name)

        fun bind(item: Item) {
            restaurantName.text = item.item.name
            price.text = item.item.price
            count.text = item.count.toString()
            preview.setImageURI(item.item.imageUrl)
        }
    }

    /**
     * Builds a new CartException with a fixed message each time it is read.
     */
    private val error: CartException
    get() = CartException(
        message = "OrderDetailAdapter.getError()"
    )
}
