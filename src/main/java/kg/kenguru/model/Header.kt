/*
 * Titled row type that extends MenuAdapterItem and carries only its title.
 */
package kg.kenguru.model

class Header(val title: String) : MenuAdapterItem()
