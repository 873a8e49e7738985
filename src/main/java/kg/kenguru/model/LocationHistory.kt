/*
 * Holds a success flag and an optional list of Location entries.
 */
package kg.kenguru.model

data class LocationHistory(
    val success: Boolean,
    val data: List<Location>? = emptyList()
)
