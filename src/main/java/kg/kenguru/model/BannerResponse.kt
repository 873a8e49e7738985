/*
 * Pairs a success flag with the list of banners it carries.
 */
package kg.kenguru.model

data class BannerResponse(
    val success: Boolean,
    val data: List<Banner>
)
