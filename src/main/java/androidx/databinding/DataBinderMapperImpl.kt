package androidx.databinding

import android.view.View
import kg.kenguru.feature_restaurant.R
import kg.kenguru.feature_restaurant.databinding.ItemCategoryBinding
import kg.kenguru.feature_restaurant.databinding.ItemDiscountBinding

/**
 * The binding classes of the app's data-binding layouts, as the data binding compiler would list
 * them; DataBindingUtil finds them here by layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.item_category -> ItemCategoryBinding(view)
        R.layout.item_discount -> ItemDiscountBinding(view)
        else -> null
    }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        views.singleOrNull()?.let { getDataBinder(bindingComponent, it, layoutId) }

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}

/** The app's binding adapters; it has none. */
interface DataBindingComponent
