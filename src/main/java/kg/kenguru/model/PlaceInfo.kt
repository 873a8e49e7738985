/*
 * Pairs a place with an optional rule as one menu list entry.
 */
package kg.kenguru.model

class PlaceInfo(
    val place: Place,
    val rule: String?
) : MenuAdapterItem()
