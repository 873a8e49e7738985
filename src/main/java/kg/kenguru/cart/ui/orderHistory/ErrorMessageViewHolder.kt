/*
 * Error row holder that inflates its own layout. That layout's root must be a TextView, since
 * itemView is cast to one.
 */
package kg.kenguru.cart.ui.orderHistory

import android.view.ViewGroup
import android.widget.TextView
import kg.kenguru.cart.R
import kg.kenguru.core.createView

class ErrorMessageViewHolder(viewGroup: ViewGroup) :
    BaseOrderHistoryViewHolder(viewGroup.createView(R.layout.history_item_error_message)) {
    val message: TextView = itemView as TextView
}
