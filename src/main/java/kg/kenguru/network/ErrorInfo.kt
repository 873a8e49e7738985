/*
 * Error details whose fields all have defaults, so it can be built with no arguments.
 */
package kg.kenguru.network

data class ErrorInfo(
    val code: Int? = 0,
    val message: String = "",
    val description: String = ""
)
