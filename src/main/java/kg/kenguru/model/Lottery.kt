/*
 * Holds an order date, time and number plus a ticket number, each possibly null.
 */
package kg.kenguru.model

data class Lottery(
    val order_date: String?,
    val ticket_number: String?,
    val order_number: String?,
    val order_time: String?
)
