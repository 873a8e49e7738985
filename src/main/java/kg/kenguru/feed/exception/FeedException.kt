/*
 * An exception for feed-layer errors that carries a message and optionally wraps its cause.
 */
package kg.kenguru.feed.exception

class FeedException(message: String, exception: Exception? = null): Exception(message, exception)
