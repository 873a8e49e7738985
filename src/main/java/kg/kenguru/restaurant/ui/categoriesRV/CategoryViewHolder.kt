/*
 * Binds one category row through data binding: the layout is inflated with DataBindingUtil unless
 * a binding is passed in, the category becomes the layout's model, and a tap on the row hands that
 * category to the callback.
 */
package kg.kenguru.restaurant.ui.categoriesRV

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.feature_restaurant.R
import kg.kenguru.feature_restaurant.databinding.ItemCategoryBinding
import kg.kenguru.model.MenuCategory

class CategoryViewHolder(
    parent: ViewGroup,
    private val binding: ItemCategoryBinding = getBinding(parent)
) : RecyclerView.ViewHolder(binding.root), CategoryViewHolderImpl {
    override fun bind(model: MenuCategory, listener: ((MenuCategory) -> Unit)?) {
        binding.model = model
        // Applies the model at once rather than on the next frame, so the row is measured with the
        // new category's values instead of the previous one's.
        binding.executePendingBindings()
        // A null callback still installs a listener, which then does nothing on tap.
        binding.root.setOnClickListener { listener?.invoke(model) }
    }

    companion object {
        fun getBinding(parent: ViewGroup): ItemCategoryBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_category, parent, false
        )
    }
}
