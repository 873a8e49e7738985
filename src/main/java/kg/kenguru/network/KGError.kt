/*
 * Shape of an error body that Response.error() parses with Moshi.
 */
package kg.kenguru.network

data class KGError(
        val success: Boolean = false,
        val error_info: ErrorInfo?
)
