/*
 * Cart list item that carries only a message string.
 */
package kg.kenguru.model

class Error(
    val message: String
) : CartAdapterItem()
