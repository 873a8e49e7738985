/*
 * Declares a view holder that adds nothing to BaseOrderHistoryViewHolder except its own type.
 */
package kg.kenguru.cart.ui.orderHistory

import android.view.View

class ProgressbarViewHolder(view: View) : BaseOrderHistoryViewHolder(view) {
}
