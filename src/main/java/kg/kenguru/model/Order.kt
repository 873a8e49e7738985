/*
 * Order summary where the identifier, status and every price are strings.
 */
package kg.kenguru.model

data class Order(
    val id: String,
    val status: String,
    val totalPrice: String,
    val deliveryPrice: String,
    val foodPrice: String,
    val discount: String,
    val totalPriceWithDiscount: String)
