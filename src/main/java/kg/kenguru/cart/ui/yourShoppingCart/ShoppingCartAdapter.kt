/*
 * Lists the cart grouped by store. Each row shows the store name and holds a nested RecyclerView
 * driven by its own ChildDishAdapter. Both levels share one OnCartItemClickListener, so a tap on a
 * store row or a dish row reports the store id, and dish count changes go to that same listener.
 * Each bind sets up the nested list again, reloads its dishes and attaches swipe-to-delete, which
 * turns a swipe into a zero-count decrease.
 */
package kg.kenguru.cart.ui.yourShoppingCart

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.cart.R
import kg.kenguru.core.createView
import kg.kenguru.core.view.SwipeToDeleteCallback
import kg.kenguru.model.StoreItem

class ShoppingCartAdapter(val listener: OnCartItemClickListener) :
    RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder>() {

    var list = mutableListOf<StoreItem>()

    /**
     * A null argument only clears the list. Otherwise the list is replaced and redrawn.
     */
    fun addItems(newItems: List<StoreItem>?) {
        list.clear()
        newItems?.let {
            list.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            listener, parent.createView(R.layout.layout_shopping_cart)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list size goes along so bind can tell when the cart holds a single store.
        holder.bind(list[position],list.size)
    }

    class ViewHolder(
        val listener: OnCartItemClickListener,
        val view: View
    ) : RecyclerView.ViewHolder(view) {


        private val restaurantName: TextView = itemView.findViewById(R.id.name)
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)

        /**
         * One child adapter per holder, kept across binds and refilled by addItems.
         */
        private val childAdapter: ChildDishAdapter = ChildDishAdapter(listener)
        private var itemTouchHelper: ItemTouchHelper? = null

        fun bind(item: StoreItem,listSize:Int) {

            val store = item.store

            // The layout manager and adapter are assigned again on every bind.
            recyclerView!!.apply {
                val manager = LinearLayoutManager(itemView.context)
                manager.orientation = LinearLayoutManager.VERTICAL
                layoutManager = manager

                adapter = childAdapter
            }

            // store must be non-null here, or the !! throws.
            childAdapter.addItems(item.items, item.store!!.id)

            enableSwipeToDelete()

            restaurantName.text = store?.name

            if (listSize == 1){
                item.isExpanded = true
                recyclerView.visibility = View.VISIBLE
            }

            item.isExpanded = true
            recyclerView.visibility = View.VISIBLE

            itemView.setOnClickListener {
                listener.onItemClick(item.store!!.id)
            }
        }


        private fun enableSwipeToDelete() {
            val swipeCallback = object : SwipeToDeleteCallback(view.context) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The index of the swiped dish in the child adapter's list.
                    val position = viewHolder.adapterPosition
                    childAdapter.removeItem(position)
                }
            }

            // The helper of an earlier bind is detached first, so one swipe gives one decrease.
            itemTouchHelper?.attachToRecyclerView(null)
            itemTouchHelper = ItemTouchHelper(swipeCallback)
            itemTouchHelper?.attachToRecyclerView(recyclerView)
        }

    }

}
