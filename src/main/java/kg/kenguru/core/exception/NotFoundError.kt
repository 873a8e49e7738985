/*
 * Marker exception without a message; handlers recognise it by its class alone.
 */
package kg.kenguru.core.exception

class NotFoundError : Exception()
