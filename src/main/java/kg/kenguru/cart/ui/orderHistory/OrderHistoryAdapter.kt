/*
 * Shows order history in a RecyclerView as four row kinds: orders, a progress row, an error
 * message and an empty placeholder. getItemViewType maps each CartAdapterItem to a view type,
 * onCreateViewHolder builds the holder, and onBindViewHolder fills only order and error rows. Each
 * mutator edits the one backing list and then sends the matching change notification.
 */
package kg.kenguru.cart.ui.orderHistory

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.exception.CartException
import kg.kenguru.core.createView
import kg.kenguru.core.formatDate
import kg.kenguru.model.Cart
import kg.kenguru.model.CartAdapterItem
import kg.kenguru.model.Empty
import kg.kenguru.model.Error
import kg.kenguru.model.Progress

/**
 * View type ids returned by getItemViewType; they only need to be distinct.
 */
const val ITEM = 10
const val PROGRESSBAR = 20
const val ERROR_MESSAGE = 40
const val EMPTY = 30

class OrderHistoryAdapter(
    private val listener: ((cart: Cart) -> Unit)
) : RecyclerView.Adapter<BaseOrderHistoryViewHolder>() {

    private var list: MutableList<CartAdapterItem> = mutableListOf()
    open val emptyListLayoutResId = R.layout.history_item_empty_list


    class ViewHolder(val view: View) : BaseOrderHistoryViewHolder(view) {
        private val preview: SimpleDraweeView = itemView.findViewById(R.id.preview)
        private val totalPrice: TextView = itemView.findViewById(R.id.total_price)
        private val date: TextView = itemView.findViewById(R.id.date)
        private val restaurantName: TextView = itemView.findViewById(R.id.restaurant_name)
        private val statusTV: TextView = itemView.findViewById(R.id.statusTextView)
        private val descriptionTV: TextView = itemView.findViewById(R.id.descriptionTextView)
        private val addressTV: TextView = itemView.findViewById(R.id.addressTextView)
        private val frame: View = itemView.findViewById(R.id.frameView)


        fun bind(item: Cart) {


            // Rows whose stores is null keep whatever they showed when inflated or last bound,
            // with no fields set.
            if (item.stores != null) {
                // The three listed status values get a green frame, and any other status gets a
                // white one.
                val color = when (item.status) {
                    "Новый", "Доставляется", "Готовится" -> ContextCompat.getColor(view.context, R.color.green)
                    else -> ContextCompat.getColor(view.context, R.color.white)
                }
                frame.setBackgroundColor(color)
                // Only the first store is shown; an empty stores list throws here.
                val store = item.stores!!.first()
                restaurantName.text = store.store?.name
                totalPrice.text = item.totalPrice
                statusTV.text = item.status
                addressTV.text = item.address
                // The description is replaced only when a non-empty cancel reason exists.
                item.canceled_reason?.let { if (it.isNotEmpty()) descriptionTV.text = item.canceled_reason }
                date.text = item.deliveryDate.formatDate()
                preview.setImageURI(store.store?.imageUrl)
            }

        }

    }

    /**
     * Any item type not listed falls back to ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is Cart -> ITEM
            is Error -> ERROR_MESSAGE
            is Progress -> PROGRESSBAR
            is Empty -> EMPTY
            else -> ITEM
        }
    }

    /**
     * newItems must not be null. For example, with 5 rows and 3 new ones, rows 5 to 7 are
     * announced as inserted.
     */
    fun addItems(newItems: List<CartAdapterItem>?) {
        val positionStart = list.size
        this.list.addAll(newItems!!)
        notifyItemRangeInserted(positionStart, newItems.size)
    }

    fun removeItem(position: Int) {
        // A position of -1 is ignored. After removal, every row from that position onward is
        // marked changed, so shifted rows get rebound.
        if (position != -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, list.size)
        }
    }

    @CallSuper
    fun updateItems(items: List<CartAdapterItem>?) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter; null input throws.
        list = mutableListOf<CartAdapterItem>().apply {
            addAll(items!!)
        }
        notifyDataSetChanged()
    }

    fun getItem(position:Int):CartAdapterItem{
        return list[position]
    }

    open fun getError(): CartException {
        return CartException("OrderHistoryAdapter.getError()")
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseOrderHistoryViewHolder =
        when (viewType) {
            ITEM -> ViewHolder(viewGroup.createView(R.layout.layout_order_list_entry))
            PROGRESSBAR -> ProgressbarViewHolder(viewGroup.createView(R.layout.item_progressbar))
            EMPTY -> EmptyListViewHolder(viewGroup.createView(emptyListLayoutResId))
            ERROR_MESSAGE -> ErrorMessageViewHolder(viewGroup)
            else -> throw getError()
        }

    override fun onBindViewHolder(vh: BaseOrderHistoryViewHolder, pos: Int) {
        when (vh) {
            is ViewHolder -> {
                val cart = list[pos] as Cart
                vh.bind(cart)
                // The click passes the Cart captured at bind time. It is dropped while the holder
                // has no adapter position, such as during removal.
                vh.itemView.setOnClickListener {
                    if (vh.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.invoke(cart)
                    }
                }
            }
            is ErrorMessageViewHolder -> {
                val error = list[pos] as Error
                vh.message.text = error.message

            }
        }
    }

    override fun getItemCount(): Int = list.size

    @CallSuper
    fun hideProgressbar() {

        // Handler() uses the calling thread's Looper, so the removal runs later on that thread.
        // indexOf returns -1, equal to NO_POSITION, when no progress row exists, and only the
        // first one is removed.
        Handler().post {
            val progressbarPosition = list.indexOf(Progress)
            if (progressbarPosition != RecyclerView.NO_POSITION) {
                list.removeAt(progressbarPosition)
                notifyItemRemoved(progressbarPosition)
            }
        }


    }

    @CallSuper
    fun showProgressbar() {
        Handler().post {
            // Each call appends another progress row at the end; for example, with 4 rows it is
            // inserted at position 4.
            val lastPosition = list.size
            list.add(Progress)
            notifyItemInserted(lastPosition)
        }
    }

}
