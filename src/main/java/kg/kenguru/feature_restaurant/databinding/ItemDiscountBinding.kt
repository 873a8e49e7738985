package kg.kenguru.feature_restaurant.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import kg.kenguru.core.formatDiscount
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Discount

/**
 * Binding of item_discount: a discount chip of the store page, its title and amount.
 */
class ItemDiscountBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    private val title: TextView = root.findViewById(R.id.title)
    private val amount: TextView = root.findViewById(R.id.amount)

    private var dirty = true

    var model: Discount? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun executeBindings() {
        dirty = false
        title.text = model?.title
        model?.let { amount.formatDiscount(it.amount) }
    }

    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
