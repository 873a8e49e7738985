/*
 * Wraps a success flag and an optional list of payment options.
 */
package kg.kenguru.model

data class PaymentObjectResponse (
    val success: Boolean,
    val data: List<PaymentObject>? = null
)
