/*
 * A single shared, fieldless instance that serves as one MenuAdapterItem case.
 */
package kg.kenguru.model

object ProgressBarItem : MenuAdapterItem()
