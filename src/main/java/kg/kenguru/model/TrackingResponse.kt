/*
 * Envelope returned by getTracker; data itself is non-null, unlike Tracking's fields.
 */
package kg.kenguru.model

data class TrackingResponse(
    val success: Boolean,
    val data: Tracking
)
