/*
 * Wraps a current-order reply: a success flag plus a CurrentOrder payload that may be null.
 */
package kg.kenguru.model

data class CurrentOrderResponse(
    val success: Boolean,
    val data: CurrentOrder? = null
)
