/*
 * Holds one payment option's labels, icon strings, priority and changeable selection state.
 */
package kg.kenguru.model

data class PaymentObject(
    val id: String,
    val title: String,
    val subtitle: String,
    val active: Boolean,
    val priority: Int,
    val enabled_icon: String,
    val disabled_icon: String,
    val selected_icon: String,
    var selected: Boolean?
)
