/*
 * Wraps saved cards with a success flag; the card list defaults to null.
 */
package kg.kenguru.model

data class SavedCardObjectResponse(
    val success: Boolean,
    val data: List<SavedCardObject>? = null)
