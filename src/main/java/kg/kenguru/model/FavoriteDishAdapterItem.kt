package kg.kenguru.model

/**
 * Sealed root type for list rows, with FavoriteDishItem as one subclass.
 */
sealed class FavoriteDishAdapterItem
