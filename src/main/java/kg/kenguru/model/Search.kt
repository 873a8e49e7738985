/*
 * Generic wrapper that pairs a list of results with a success flag.
 */
package kg.kenguru.model

data class Search<T>(val data: List<T>,
                     val success: Boolean)
