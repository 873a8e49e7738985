/*
 * Success-flagged response whose order data defaults to null when absent.
 */
package kg.kenguru.model

data class OrderItem(val success: Boolean, val data: Order? = null)
