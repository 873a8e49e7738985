/*
 * Feed list item with no fields, so only its type tells it apart.
 */
package kg.kenguru.model

class ErrorItem : FeedAdapterItem()
