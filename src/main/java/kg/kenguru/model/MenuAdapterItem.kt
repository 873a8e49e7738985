/*
 * Sealed base type for menu adapter entries; Menu is one subtype.
 */
package kg.kenguru.model

sealed class MenuAdapterItem
