/*
 * Holds a store's nullable address, coordinates, name and logo values.
 */
package kg.kenguru.model

data class StoreTracking(
    val address: String?,
    val lat: Double?,
    val lng: Double?,
    val name: String?,
    val logo: String?
)
