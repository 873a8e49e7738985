/*
 * Exception for cart errors that can wrap an underlying cause.
 */
package kg.kenguru.cart.ui.exception

class CartException(message: String, exception: Exception? = null) : Exception(message, exception)
