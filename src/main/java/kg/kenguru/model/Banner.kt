/*
 * Plain record of one banner: its id, image string and label.
 */
package kg.kenguru.model

data class Banner(
    val id: String,
    val image: String,
    val label: String
)
