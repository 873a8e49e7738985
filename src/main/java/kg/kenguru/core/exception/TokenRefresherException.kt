/*
 * Exception that needs a message and carries no underlying cause.
 */
package kg.kenguru.core.exception

class TokenRefresherException(message: String) : Exception(message)
