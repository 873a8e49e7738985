/*
 * Lists delivery rules, one `delivery_rule_item` row each. `addItems` replaces the whole list, and
 * every bound row shows a rule's price and its message.
 */
package kg.kenguru.restaurant.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Rule

class RuleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list = arrayListOf<Rule>()
    fun addItems(items: List<Rule>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.delivery_rule_item))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val rule = list[position]
        // Every holder comes from `onCreateViewHolder` as a `ViewHolder`, so this check always
        // passes here.
        if (vh is ViewHolder) {
            vh.bind(rule)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val distance: TextView = itemView.findViewById(R.id.distance)
        private val message: TextView = itemView.findViewById(R.id.message)

        fun bind(item: Rule) {
            // The view named `distance` shows the rule's `price`.
            distance.text = item.price
            message.text = item.rule
        }
    }
}
