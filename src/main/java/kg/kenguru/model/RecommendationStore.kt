/*
 * A serializable record holding an optional Place, description, id and recommendation_id, all of
 * which may be null.
 */
package kg.kenguru.model

import java.io.Serializable

data class RecommendationStore(
    val description: String?,
    val store: Place?,
    val id: String?,
    val recommendation_id: String?
) : Serializable
