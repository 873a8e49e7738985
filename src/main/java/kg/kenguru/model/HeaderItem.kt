/*
 * Value holder pairing a title with a total-items count kept as text.
 */
package kg.kenguru.model

data class HeaderItem(
    val title: String,
    val totalItems: String
)
