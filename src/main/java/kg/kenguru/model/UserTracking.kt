/*
 * Customer side of tracking: an address plus coordinates, each possibly absent.
 */
package kg.kenguru.model

data class UserTracking(
    val address: String?,
    val lat: Double?,
    val lng: Double?
)
