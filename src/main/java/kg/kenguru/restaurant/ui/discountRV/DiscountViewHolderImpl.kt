/*
 * Contract for a discount row: fill it from a model and set its click callback.
 */
package kg.kenguru.restaurant.ui.discountRV

import kg.kenguru.model.Discount

interface DiscountViewHolderImpl{
    fun bind(model: Discount, listener: ((Discount) -> Unit)?)
}
