/*
 * Sealed common parent of Cart and CartItem, so one list can hold both.
 */
package kg.kenguru.model

sealed class CartAdapterItem
