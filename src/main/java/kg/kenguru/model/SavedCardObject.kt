/*
 * Describes a saved card, with a mutable selected flag defaulting to false.
 */
package kg.kenguru.model

data class SavedCardObject (
    val card_id: String?,
    val card_pan: String,
    val card_month: String,
    val card_year: String,
    val card_token: String,
    var selected: Boolean = false)
