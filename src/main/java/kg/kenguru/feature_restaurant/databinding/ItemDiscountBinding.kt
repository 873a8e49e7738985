package kg.kenguru.feature_restaurant.databinding

import android.view.View
import android.widget.TextView
import kg.kenguru.core.formatDiscount
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Discount

/**
 * Binding of item_discount: a discount chip of the store page, its title and amount.
 */
class ItemDiscountBinding(root: View) : ModelBinding<Discount>(root) {
    private val title: TextView = root.findViewById(R.id.title)
    private val amount: TextView = root.findViewById(R.id.amount)

    override fun bind(model: Discount?) {
        title.text = model?.title
        model?.let { amount.formatDiscount(it.amount) }
    }
}
