/*
 * Exception that carries a message and an optional underlying cause.
 */
package kg.kenguru.core.exception

class KenguruException(message: String, ex: Throwable? = null) : Exception(message, ex)
