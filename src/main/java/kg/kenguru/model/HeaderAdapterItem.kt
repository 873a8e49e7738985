/*
 * Feed row holding a single title; as a plain class it compares by identity.
 */
package kg.kenguru.model

class HeaderAdapterItem(val title: String) : FeedAdapterItem()
