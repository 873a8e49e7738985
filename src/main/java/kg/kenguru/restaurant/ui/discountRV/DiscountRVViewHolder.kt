/*
 * Inflates one discount row through data binding, fills it from a Discount and sends a click
 * anywhere on the row to the given callback.
 */
package kg.kenguru.restaurant.ui.discountRV

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.feature_restaurant.R
import kg.kenguru.feature_restaurant.databinding.ItemDiscountBinding
import kg.kenguru.model.Discount

class DiscountRVViewHolder(
    parent: ViewGroup,
    private val binding: ItemDiscountBinding = getBinding(parent)
) : RecyclerView.ViewHolder(binding.root), DiscountViewHolderImpl {
    override fun bind(model: Discount, listener: ((Discount) -> Unit)?) {
        binding.model = model
        // Applies the new model now rather than on the next frame, so a recycled row does not
        // briefly show the previous discount.
        binding.executePendingBindings()

        binding.root.setOnClickListener {
            listener?.invoke(model)
        }
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        fun getBinding(parent: ViewGroup): ItemDiscountBinding{
            return DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_discount,
                parent,
                false
            )
        }
    }
}
