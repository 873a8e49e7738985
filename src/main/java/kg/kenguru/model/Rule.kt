/*
 * Holds one price together with its rule text, both as strings.
 */
package kg.kenguru.model

data class Rule (
    val price: String,
    val rule: String
)
