/*
 * A single shared, fieldless instance that serves as one CartAdapterItem case.
 */
package kg.kenguru.model

object Progress : CartAdapterItem()
