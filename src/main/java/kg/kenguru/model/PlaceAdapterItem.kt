/*
 * Bundles a titled, counted list of places as one feed entry.
 */
package kg.kenguru.model

data class PlaceAdapterItem(
    val key: String?,
    val places: List<Place>,
    val sortedBy: String,
    val title: String,
    val count: Int
) : FeedAdapterItem()
