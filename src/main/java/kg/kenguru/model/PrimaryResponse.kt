/*
 * Pairs a boolean data value with a separate success flag.
 */
package kg.kenguru.model

data class PrimaryResponse(
    val data: Boolean,
    val success: Boolean
)
