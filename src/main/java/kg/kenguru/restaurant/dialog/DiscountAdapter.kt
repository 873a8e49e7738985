/*
 * RecyclerView adapter for a list of Discount items, each shown with a title, a description and
 * its amount as a percentage. addItems swaps in a whole new list and redraws everything; the list
 * inside the adapter is the only data source for the count and binding.
 */
package kg.kenguru.restaurant.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Discount

class DiscountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val list = mutableListOf<Discount>()

    /**
     * Replaces the current contents instead of appending, so passing an empty list clears the
     * display.
     */
    fun addItems(items: List<Discount>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.discount_item))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Binds only holders of this adapter's own ViewHolder type; any other holder is left as is.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {

        val discount = list[position]

        when(vh) {
            is ViewHolder -> {
                vh.bind(discount)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val discountDesc = view.findViewById<TextView>(R.id.discount_desc)
        private val discountTitle = view.findViewById<TextView>(R.id.discount_title)
        private val discountCount = view.findViewById<TextView>(R.id.amount_tv)

        fun bind(item: Discount) {
            discountDesc.text = item.description
            discountTitle.text = item.title
            // An amount of 15 is shown as "15%".
            discountCount.text = "${item.amount}%"
        }
    }
}
