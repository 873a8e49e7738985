/*
 * A fieldless FeedAdapterItem class, so each construction creates a separate instance, unlike an
 * object.
 */
package kg.kenguru.model

class ProgressBarAdapterItem : FeedAdapterItem()
