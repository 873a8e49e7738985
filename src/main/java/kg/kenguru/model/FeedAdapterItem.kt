/*
 * Sealed root for feed rows, which FooterItem and HeaderAdapterItem extend.
 */
package kg.kenguru.model

sealed class FeedAdapterItem
