/*
 * Reply holding a success flag and a list of discounts.
 */
package kg.kenguru.model

data class DiscountRes(
    val success: Boolean,
    val data: List<Discount>
)
