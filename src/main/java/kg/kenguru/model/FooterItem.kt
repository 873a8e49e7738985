/*
 * Field-less feed row type, so its instances carry no data.
 */
package kg.kenguru.model

class FooterItem : FeedAdapterItem()
