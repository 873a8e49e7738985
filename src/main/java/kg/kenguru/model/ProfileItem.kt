/*
 * Pairs a success flag with exactly one non-null Profile.
 */
package kg.kenguru.model

data class ProfileItem(
    val success: Boolean,
    val data: Profile
)
