package kg.kenguru.feature_restaurant.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.MenuCategory

/**
 * Binding of item_category: a category of the store's menu, its name, count and whether it is the
 * one selected.
 */
class ItemCategoryBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    private val name: TextView = root.findViewById(R.id.name)
    private val count: TextView = root.findViewById(R.id.count)

    private var dirty = true

    var model: MenuCategory? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun executeBindings() {
        dirty = false
        name.text = model?.name
        count.text = model?.count
        root.isSelected = model?.isSelected == true
    }

    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
