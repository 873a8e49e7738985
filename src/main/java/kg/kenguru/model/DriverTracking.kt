/*
 * Driver position and contact details, where any value may be null.
 */
package kg.kenguru.model

data class DriverTracking(
    val lat: Double?,
    val lng: Double?,
    val name: String?,
    val phone: String?
)
