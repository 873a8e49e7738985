/*
 * Groups the matching dish items found under one store.
 */
package kg.kenguru.model

data class SearchDish (
    val store: Store,
    val items: List<SearchDishItem>
)
