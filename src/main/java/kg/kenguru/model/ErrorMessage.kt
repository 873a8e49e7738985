/*
 * Menu list item that carries only a message string.
 */
package kg.kenguru.model

class ErrorMessage(
    val message: String
) : MenuAdapterItem()
