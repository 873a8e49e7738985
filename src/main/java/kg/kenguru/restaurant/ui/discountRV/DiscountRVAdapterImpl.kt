/*
 * Contract for a discount list: replace its items and set a row click callback.
 */
package kg.kenguru.restaurant.ui.discountRV

import kg.kenguru.model.Discount

interface DiscountRVAdapterImpl {
    fun setData(items: List<Discount>)
    fun setOnClickListener(listener: ((Discount) -> Unit)?)
}
