/*
 * A serializable record in which every field except isCategory may be null. isCategory is the only
 * mutable field and defaults to false.
 */
package kg.kenguru.model

import java.io.Serializable

data class Recommendation(
    var isCategory: Boolean = false,
    val description: String?,
    val stores: List<RecommendationStore>?,
    val title: String?,
    val image: String?
) : Serializable
