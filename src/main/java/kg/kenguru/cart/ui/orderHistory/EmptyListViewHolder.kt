/*
 * Holder for the empty-list row; the adapter binds nothing to it.
 */
package kg.kenguru.cart.ui.orderHistory

import android.view.View

class EmptyListViewHolder(view: View) : BaseOrderHistoryViewHolder(view)
