/*
 * Groups two non-null string lists, one for like and one for dislike.
 */
package kg.kenguru.model

data class RatingComment(
    val like: List<String>,
    val dislike: List<String>
)
