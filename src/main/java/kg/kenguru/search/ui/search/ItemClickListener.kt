/*
 * Lets a search tab receive the debounced, trimmed query text.
 */
package kg.kenguru.search.ui.search

interface ItemClickListener {
    fun onItemSearch(query: String)
}
