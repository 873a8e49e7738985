/*
 * Holds a user's profile fields as strings, with gender the only one that may be null. The
 * companion constants name two gender values, but the gender field itself accepts any string.
 */
package kg.kenguru.model

data class Profile(
    val id: String,
    val birthday: String,
    val email: String,
    val image: String,
    val name: String,
    val phone: String,
    val gender: String?,
    val surname: String
) {
    companion object {
        const val GENDER_MALE: String = "MALE"
        const val GENDER_FEMALE: String = "FEMALE"
    }
}
