/*
 * Menu list row that carries a whole list of discounts as one item.
 */
package kg.kenguru.model

class DiscountItem(
    val discounts: List<Discount>
) : MenuAdapterItem()
