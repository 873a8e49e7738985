/*
 * Shows the dishes of one store in the cart, each row with name, price, count and image, and
 * passes taps and count changes to an OnCartItemClickListener. addItems replaces the whole list
 * and the store id, then redraws every row. Each ViewHolder keeps its own count, seeded at bind.
 * It updates the shown number at once and reports the new value, so saving it is left to the
 * listener. A swipe removal comes through removeItem, which reports a count of zero for that row.
 */
package kg.kenguru.cart.ui.yourShoppingCart

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import kg.kenguru.cart.R
import kg.kenguru.core.createView
import kg.kenguru.model.Item

import org.koin.core.KoinComponent

class ChildDishAdapter(private val listener: OnCartItemClickListener) :
    RecyclerView.Adapter<ChildDishAdapter.ViewHolder>() {

    /**
     * Replaced in full by addItems, and adapter positions index straight into it.
     */
    var list = mutableListOf<Item>()
    /**
     * Handed to each ViewHolder when the holder is created, not when it is bound.
     */
    var placeId = ""

    /**
     * Clears first so the list matches newItems exactly. newItems must be non-null, or the !!
     * throws.
     */
    fun addItems(newItems: List<Item>?, placeId: String) {
        list.clear()
        this.placeId = placeId
        list.addAll(newItems!!)
        notifyDataSetChanged()
    }

    private fun getItem(position: Int) = list[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(this, listener, placeId, parent.createView(R.layout.layout_shopping_cart_dish))
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }


    /**
     * Reached from the swipe callback in ShoppingCartAdapter. It reports a count of 0 for the dish
     * and leaves list unchanged until the next addItems.
     */
    fun removeItem(position: Int) {
        listener.onItemDecrease(getItem(position).item.id,0)
    }

    class ViewHolder(
        private val childAdapter: ChildDishAdapter,
        private val listener: OnCartItemClickListener,
        private val placeId: String,
        view: View
    ) : RecyclerView.ViewHolder(view), KoinComponent {

        /**
         * Copy of the shown count. For example, a row bound with count 3 reports and shows 4 after
         * one increase, then 3 after one decrease.
         */
        private var itemCount = 0

        private val dish: TextView = itemView.findViewById(R.id.name)
        private val foodPrice: TextView = itemView.findViewById(R.id.food_price)
        private val count: TextView = itemView.findViewById(R.id.count)
        private val placeImg: SimpleDraweeView = itemView.findViewById(R.id.image)

        private val decreaseCount: ImageView = itemView.findViewById(R.id.decrease_count)
        private val increaseCount: ImageView = itemView.findViewById(R.id.increase_count)

        fun bind(item: Item) {

            val food = item.item
            dish.text = food.name
            foodPrice.text = food.price
            count.text = item.count.toString()
            itemCount = count.text.toString().toInt()

            placeImg.setImageURI(item.item.imageUrl)
            // Hidden items get the container placeholder; others get the store placeholder.
            placeImg.hierarchy.setPlaceholderImage(if (item.hidden) R.drawable.ic_container_plh else R.drawable.ic_placeholder_store_64dp)

            // The listeners are set again on every bind, so each closure captures the item now
            // shown.
            itemView.setOnClickListener {
                listener.onItemClick(placeId)
            }

            increaseCount.setOnClickListener {
                itemCount++
                listener.onItemIncrease(item.item.id,itemCount)
                count.text = itemCount.toString()

            }

            decreaseCount.setOnClickListener {
                itemCount--
                listener.onItemDecrease(item.item.id,itemCount)
                count.text = itemCount.toString()
            }

            // INVISIBLE rather than GONE, so the buttons still take up their space in the row.
            increaseCount.visibility = if (item.hidden) View.INVISIBLE else View.VISIBLE
            decreaseCount.visibility = if (item.hidden) View.INVISIBLE else View.VISIBLE
        }
    }
}
