/*
 * An error for favourites failures that can keep the underlying exception as its cause.
 */
package kg.kenguru.favorites.exception

class FavoritesException (message: String, exception: Exception? = null )  : Exception(message, exception)
