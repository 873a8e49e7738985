package kg.kenguru.model

/**
 * A store found by the search tab.
 */
data class SearchPlace(
    val id: String,
    val name: String
)
