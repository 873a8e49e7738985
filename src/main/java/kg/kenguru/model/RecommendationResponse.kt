/*
 * Pairs a success flag with a single non-null Recommendation.
 */
package kg.kenguru.model

data class RecommendationResponse(
    val success: Boolean,
    val data: Recommendation
)
