/*
 * Pairs a position index with a list of status strings.
 */
package kg.kenguru.model

data class CurrentOrder(
    val position: Int,
    val statuses: List<String>
)
