/*
 * Wraps a list of Rule entries with a success flag.
 */
package kg.kenguru.model

data class RuleItem (
    val success: Boolean,
    val data: List<Rule>
)
