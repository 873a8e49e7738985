/*
 * Tracking payload for one order; every part, status included, may be null.
 */
package kg.kenguru.model

data class Tracking(
    val user: UserTracking?,
    val store: StoreTracking?,
    val driver: DriverTracking?,
    val status: String?,
    val help_phone: String?
)
