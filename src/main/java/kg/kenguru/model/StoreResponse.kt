/*
 * Wraps a success flag and a Place payload from a response.
 */
package kg.kenguru.model

data class StoreResponse(
    val success: Boolean,
    val data: Place
)
