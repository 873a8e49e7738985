/*
 * Keeps its own copy of a discount list and shows each item as a RecyclerView row, giving every
 * bound row the current click callback.
 */
package kg.kenguru.restaurant.ui.discountRV

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.model.Discount

class DiscountRVAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DiscountRVAdapterImpl {
    private val mModels = ArrayList<Discount>()
    private var listener: ((Discount) -> Unit)? = null

    /**
     * Replaces the whole list and redraws every row. The items are copied into mModels, so later
     * changes to the caller's list do not reach the adapter.
     */
    override fun setData(items: List<Discount>) {
        mModels.clear()
        mModels.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Rows capture the listener when they are bound, so a new listener reaches only rows bound
     * after this call.
     */
    override fun setOnClickListener(listener: ((Discount) -> Unit)?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DiscountRVViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mModels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DiscountViewHolderImpl).bind(mModels[position], listener)
    }
}
