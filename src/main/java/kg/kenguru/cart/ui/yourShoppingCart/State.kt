/*
 * Four plain constants, LOADING, DATA, ERROR and EMPTY, carrying no data.
 */
package kg.kenguru.cart.ui.yourShoppingCart

enum class State {
    LOADING, DATA, ERROR, EMPTY
}
