/*
 * Success-flagged response wrapper holding past orders as Cart entries.
 */
package kg.kenguru.model

data class OrderHistoryItem(
    val success: Boolean,
    val data: List<Cart>
)
