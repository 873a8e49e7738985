/*
 * Response wrapper holding a success flag and a non-null list of strings.
 */
package kg.kenguru.model

data class InfoItem(
    val success: Boolean,
    val data: List<String>
)
