package kg.kenguru.feature_restaurant.databinding

import android.view.View
import android.widget.TextView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.MenuCategory

/**
 * Binding of item_category: a category of the store's menu, its name, count and whether it is the
 * one selected.
 */
class ItemCategoryBinding(root: View) : ModelBinding<MenuCategory>(root) {
    private val name: TextView = root.findViewById(R.id.name)
    private val count: TextView = root.findViewById(R.id.count)

    override fun bind(model: MenuCategory?) {
        name.text = model?.name
        count.text = model?.count
        root.isSelected = model?.isSelected == true
    }
}
