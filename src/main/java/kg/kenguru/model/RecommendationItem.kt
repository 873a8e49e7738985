/*
 * A FeedAdapterItem carrying a success flag and a non-null list of Recommendation.
 */
package kg.kenguru.model

data class RecommendationItem(
    val success: Boolean,
    val data: List<Recommendation>
) : FeedAdapterItem()
