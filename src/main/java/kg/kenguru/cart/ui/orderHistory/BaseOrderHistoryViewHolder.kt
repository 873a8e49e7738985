/*
 * Common parent type that lets the order history adapter hold any row holder.
 */
package kg.kenguru.cart.ui.orderHistory

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseOrderHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
